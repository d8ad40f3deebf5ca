package app.graph;

/** Rates the places of labels for a label layouter. */
public interface PlacementCostFunction {

    /** The rating of the place, from 0 to 1: the higher, the more the place is wanted. */
    double costOf(PlacementContext place);
}
