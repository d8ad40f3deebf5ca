package graphml.io.output;

/** The writer of the nested graphs of a grouped graph, registered with the write setup under this class. */
public interface HierarchyWriter {

    /** The group node in whose nested graph the node is written; null for the top-level graph. */
    app.base.Node2 getParentNode(app.base.Node2 node);
}
