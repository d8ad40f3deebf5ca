package graphml.edgelabel;

import app.base.Edge;
import app.base.Node2;
import app.dragdrop.NodePort;
import graphml.io.input.DeserializationContext;
import graphml.io.input.ObjectParser;

import org.w3c.dom.Element;

/**
 * Makes the nodes, edges and ports of a plain graph view; the graph gives nodes and edges its
 * default realizers, a port is a new NodePort that its data configures.
 */
public class FallbackGraphObjectParser implements ObjectParser {

    public Node2 createNode(DeserializationContext context, Element element) {
        // The element is not read; the graph's default realizer applies.
        return context.getGraph().createNode();
    }

    public Edge createEdge(DeserializationContext context, Element element, Node2 source, Node2 target) {
        return context.getGraph().createEdge(source, target);
    }

    public Object createPort(DeserializationContext context, Element element, Node2 node) {
        // The port is not attached to the node here, and the element and node are not read.
        return new NodePort();
    }
}
