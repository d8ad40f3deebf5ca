package app.graph.hier;

/** Data provider keys read by the ring layering of {@link PlacementHelper}. */
public final class LayoutKeys {
    /** Marks the nodes (boolean true) that the layering puts on the innermost ring. */
    public static final Object SELECTED_NODES = "app.graph.hier.LayoutKeys.SELECTED_NODES";

    /**
     * Holds keys only; never instantiated.
     */
    private LayoutKeys() {
    }
}
