package graphml.edgelabel;

import app.dragdrop.EdgeComponent;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;

import org.w3c.dom.Node;

/**
 * Writes one kind of edge component (realizer) as an element of its own inside an edge's graphics
 * data, and reads such an element back into a new component.
 */
public interface EdgeRealizerSerializer {

    String getElementName();

    String getNamespacePrefix();

    String getNamespaceURI();

    /** The component class written by this serializer; null if it writes none of its own. */
    Class getRealizerClass();

    boolean canParse(Node node, DeserializationContext context);

    /**
     * Decides which serializer writes a given component.
     */
    boolean canWrite(EdgeComponent realizer, ElementWriterContext context);

    /**
     * Makes the empty component that parse then fills from the same element.
     */
    EdgeComponent createRealizer(Node node, DeserializationContext context) throws DeserializationException;

    void parse(EdgeComponent realizer, Node node, DeserializationContext context) throws DeserializationException;

    /** Writes the attributes of the started element; nothing may be written before them. */
    void writeAttributes(EdgeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException;

    /**
     * Writes the child elements after writeAttributes.
     */
    void writeContent(EdgeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException;
}
