package app.base;

/** Values for the edges of a graph; {@link Digraph#createEdgeMap()} makes one. */
public interface EdgeDoubleMap extends Provider, ValueSetter, IntValueMap {

    default void put(Object edge, Object value) { set(edge, value); }

    /** True if a true value, or any value other than a boolean, is stored for the edge. */
    default boolean isSet(Object edge) {
        Object v = get(edge);
        // A stored false and null both count as unset; any other value, even 0, counts as set.
        return v instanceof Boolean ? (Boolean) v : v != null;
    }

    default boolean contains(Object edge) { return isSet(edge); }
}
