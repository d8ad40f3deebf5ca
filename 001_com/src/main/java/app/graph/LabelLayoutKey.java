package app.graph;

/** Data keys of the label layouters. */
public final class LabelLayoutKey {
    /** Edge data: the {@link LabelPlacementInfo}s of the edge's labels. */
    public static final Object KEY = "LabelLayoutKey.KEY", EDGE_LABEL_KEY = KEY;

    private LabelLayoutKey() {
    }
}
