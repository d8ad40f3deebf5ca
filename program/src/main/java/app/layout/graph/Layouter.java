package app.layout.graph;

/** Data keys that level layouters read: the room left of, right of, above and below each node, and given node positions. */
public interface Layouter {
    /**
     * Each key is a distinct string, so no two of these keys share data.
     */
    Object LEFT_MARGIN = "Layouter.LEFT_MARGIN", RIGHT_MARGIN = "Layouter.RIGHT_MARGIN";
    Object TOP_MARGIN = "Layouter.TOP_MARGIN", BOTTOM_MARGIN = "Layouter.BOTTOM_MARGIN";
    /** Node data key of a position along the node's level, used instead of computing one. */
    Object POSITION_KEY = "Layouter.POSITION_KEY";
}
