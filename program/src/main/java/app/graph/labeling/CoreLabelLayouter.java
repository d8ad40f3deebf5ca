package app.graph.labeling;

import app.base.BendList;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.graph.PlacementCostFunction;

/** A label layouter that chooses for each label one of the places its model offers. */
public interface CoreLabelLayouter extends LabelLayouter {

    /**
     * Places the labels of the list (the graph's {@code EdgeLabel}s and {@code LabelCandidate}s) at
     * places their models offer; the labels of the fixed list stay and are kept clear of.
     */
    void layoutLabels(LayoutGraph graph, BendList fixed, BendList labels);

    /** The rating of places that counts beside their overlaps. */
    void setScoring(PlacementCostFunction scoring);

    /** Whether a label's distance from its own edge counts, so labels keep close to their edges. */
    void setSnapToEdges(boolean snap);

    /** Whether the rating of places counts. */
    void setPreferCandidates(boolean prefer);
}
