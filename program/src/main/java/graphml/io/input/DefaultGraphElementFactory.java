package graphml.io.input;

import app.base.Edge;
import app.base.Node2;

import org.w3c.dom.Element;

/** Makes plain nodes and edges in the graph being read. */
public class DefaultGraphElementFactory implements GraphElementFactory {

    /**
     * The element's data is read only after this returns, so it cannot shape the node here.
     */
    public Node2 createNode(DeserializationContext context, Element element) {
        return context.getGraph().createNode();
    }

    /**
     * Source and target are already resolved; an unknown id has failed before this is called.
     */
    public Edge createEdge(DeserializationContext context, Element element, Node2 source, Node2 target) {
        return context.getGraph().createEdge(source, target);
    }
}
