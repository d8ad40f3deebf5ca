package app.layout.hier;

/** What a layer pass is handed besides the graph, the mapper and the layers. */
public interface PassContext {
}
