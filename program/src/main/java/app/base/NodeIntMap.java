package app.base;

/** Values for the nodes of a graph; {@link Digraph#createNodeMap()} makes one. */
public interface NodeIntMap extends Provider, ValueSetter {

    default void put(Object node, Object value) { set(node, value); }

    /** True if a true value, or any value other than a boolean, is stored for the node. */
    default boolean isSet(Object node) {
        // A stored Boolean counts by its value, so false reads as not set. Any other non-null
        // value counts as set.
        Object v = get(node);
        return v instanceof Boolean ? (Boolean) v : v != null;
    }

    default boolean contains(Object node) { return isSet(node); }

    /**
     * Index and layer index are the same stored int, read through getInt.
     */
    default int getIndex(Object node) { return getInt(node); }

    default int getLayerIndex(Object node) { return getInt(node); }
}
