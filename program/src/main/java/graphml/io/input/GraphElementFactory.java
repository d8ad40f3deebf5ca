package graphml.io.input;

import app.base.Edge;
import app.base.Node2;

import org.w3c.dom.Element;

/** Makes the nodes and edges that a document's node and edge elements stand for. */
public interface GraphElementFactory {

    Node2 createNode(DeserializationContext context, Element element) throws DeserializationException;

    /**
     * The creation properties already hold SOURCE_PORT and TARGET_PORT when the document names
     * known ports.
     */
    Edge createEdge(DeserializationContext context, Element element, Node2 source, Node2 target)
            throws DeserializationException;

    /** The port that a port element of the node stands for; null (the default) skips the element. */
    default Object createPort(DeserializationContext context, Element element, Node2 node) throws DeserializationException {
        return null;
    }
}
