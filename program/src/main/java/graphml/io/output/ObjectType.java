package graphml.io.output;

/** What a writer handler writes: data of the graph, or the shared resources. */
public enum ObjectType {
    /**
     * RESOURCES handlers are written whether shouldWrite says so or not.
     */
    GRAPH, RESOURCES
}
