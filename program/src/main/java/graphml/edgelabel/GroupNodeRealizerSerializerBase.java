package graphml.edgelabel;

import app.dragdrop.NodeComponent;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;

import org.w3c.dom.Node;

/**
 * A node realizer serializer for group nodes: writeGroupNode and readGroupNode bracket the
 * component's content, so that subclasses can read or write parts of it before or after.
 */
public abstract class GroupNodeRealizerSerializerBase extends ControlFlags {

    public void parse(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        // Goes through readGroupNode so that a subclass override of it also runs on parse. Calling
        // super there puts its own reading before or after the shared content.
        readGroupNode(realizer, node, context);
    }

    public void readGroupNode(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        deserializeRealizer(realizer, node, context);
    }

    public void writeContent(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        // Goes through writeGroupNode in the same way. The start tag's attributes are left to the
        // base.
        writeGroupNode(realizer, writer, context);
    }

    public void writeGroupNode(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        writeRealizer(realizer, writer, context);
    }
}
