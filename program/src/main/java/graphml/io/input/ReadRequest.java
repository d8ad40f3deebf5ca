package graphml.io.input;

import org.w3c.dom.Node;

/** The node a value reader reads, and where it puts the value. */
public interface ReadRequest {

    Node getNode();

    /**
     * Stores the value the reader made from the node of getNode.
     */
    void setResult(Object result);
}
