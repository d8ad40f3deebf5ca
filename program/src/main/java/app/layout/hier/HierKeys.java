package app.layout.hier;

/** Graph data keys of the layered layout. */
final class HierKeys {
    /** Node data key: the LayoutItem (lane or sequence) of each node. */
    static final Object LAYOUT_ITEMS = "HierKeys.LAYOUT_ITEMS";

    /**
     * Holds keys only; it is never instantiated.
     */
    private HierKeys() {
    }
}
