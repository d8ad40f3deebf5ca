package app.layout.hier;

/** Graph data keys of the layerers. */
final class LayeringKeys {
    /** Node data key: true for the nodes that the incremental layerer is to place into the existing layers. */
    static final Object INCREMENTAL_NODES_KEY = "LayeringKeys.INCREMENTAL_NODES_KEY";

    /**
     * Holds only constants, so it is never instantiated.
     */
    private LayeringKeys() {
    }
}
