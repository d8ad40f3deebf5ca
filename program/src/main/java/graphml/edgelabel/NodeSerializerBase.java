package graphml.edgelabel;

import app.dragdrop.NodeComponent;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;

import org.w3c.dom.Node;

/**
 * A node realizer serializer whose subclasses add to the element through readAttributes and
 * writeAttributes, which read and write the box, fill, border and labels first.
 */
public abstract class NodeSerializerBase extends ControlFlags {

    public void parse(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        // Goes through readAttributes so that a subclass override of it also runs on parse.
        readAttributes(realizer, node, context);
    }

    public void readAttributes(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        deserializeRealizer(realizer, node, context);
    }

    public void writeAttributes(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        // Subclasses that call super first get the base attributes written before their own.
        writeRealizer(realizer, writer, context);
    }

    /** Everything is written by writeAttributes. */
    public void writeContent(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
    }
}
