package app.util;

import app.base.EdgeDoubleMap;
import app.base.IntValueMap;
import app.base.NodeIntMap;
import app.base.ValueMap;

/**
 * Factories for node and edge maps that belong to no graph. The array forms (int[], double[],
 * boolean[] or Object[]) keep the values in the given array, indexed by the index() of the node or
 * edge, so the array must be as long as the graph's node or edge count.
 */
public final class EdgeMaps {

    private EdgeMaps() {
    }

    /**
     * Each call makes a new map, with no array behind it.
     */
    public static NodeIntMap createNodeMap() { return new ValueMap.Nodes(null); }

    public static NodeIntMap nodeMap() { return createNodeMap(); }

    /**
     * The map made here is the same kind that createNodeMap makes.
     */
    public static NodeIntMap createHashMap() { return createNodeMap(); }

    /**
     * The values live in the given array, so the array must be as long as the node count.
     */
    public static NodeIntMap nodeMap(Object array) { return new ValueMap.Nodes(array); }

    public static NodeIntMap create(Object array) { return nodeMap(array); }

    public static NodeIntMap createArrayMap(Object array) { return nodeMap(array); }

    /**
     * Each value is written into and read from the given array itself.
     */
    public static NodeIntMap wrapBooleans(boolean[] values) { return nodeMap(values); }

    public static EdgeDoubleMap createEdgeMap() { return new ValueMap.Edges(null); }

    public static EdgeDoubleMap edgeMap() { return createEdgeMap(); }

    public static EdgeDoubleMap create() { return createEdgeMap(); }

    public static EdgeDoubleMap createEdgeDoubleMap() { return createEdgeMap(); }

    /**
     * The array must be as long as the edge count, since it is indexed by each edge's index().
     */
    public static EdgeDoubleMap edgeMap(Object array) { return new ValueMap.Edges(array); }

    public static IntValueMap createIntMap() { return new ValueMap(); }

    public static IntValueMap createMap() { return createIntMap(); }
}
