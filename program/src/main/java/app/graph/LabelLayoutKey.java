package app.graph;

/** Data keys of the label layouters. */
public final class LabelLayoutKey {
    /** Edge data: the {@link LabelPlacementInfo}s of the edge's labels. */
    public static final Object KEY = "LabelLayoutKey.KEY", EDGE_LABEL_KEY = KEY;
    /** Node data: the {@link LabelPlacementInfo}s of the node's labels, their boxes relative to the node's center. */
    public static final Object CANDIDATES = "LabelLayoutKey.CANDIDATES", NODE_LABEL_KEY = CANDIDATES;
    /** Label data: true for the labels that edges may cross freely. */
    public static final Object SKIP_LABEL_DPKEY = "LabelLayoutKey.SKIP_LABEL_DPKEY";

    /**
     * Only constants live here, so nothing may create an instance. KEY and EDGE_LABEL_KEY are one
     * object, as are CANDIDATES and NODE_LABEL_KEY.
     */
    private LabelLayoutKey() {
    }
}
