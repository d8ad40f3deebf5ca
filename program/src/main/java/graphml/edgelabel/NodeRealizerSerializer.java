package graphml.edgelabel;

import app.dragdrop.NodeComponent;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;

import org.w3c.dom.Node;

/**
 * Writes one kind of node component (realizer) as an element of its own inside a node's graphics
 * data, and reads such an element back into a new component.
 */
public interface NodeRealizerSerializer {

    /**
     * The element's local name. Together with the prefix and namespace URI it names what canParse
     * accepts and what is written.
     */
    String getElementName();

    String getNamespacePrefix();

    String getNamespaceURI();

    /** The component class written by this serializer; null if it writes none of its own. */
    Class getRealizerClass();

    boolean canParse(Node node, DeserializationContext context);

    boolean canWrite(NodeComponent realizer, ElementWriterContext context);

    /**
     * Makes the component; parse then fills it from the same node.
     */
    NodeComponent createRealizer(Node node, DeserializationContext context) throws DeserializationException;

    void parse(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException;

    /** Writes the attributes of the started element; nothing may be written before them. */
    void writeAttributes(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException;

    /**
     * Called after writeAttributes, for the element's children.
     */
    void writeContent(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException;
}
