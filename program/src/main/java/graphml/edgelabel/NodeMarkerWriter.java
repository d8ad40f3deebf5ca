package graphml.edgelabel;

import app.base.Node2;
import app.dragdrop.GraphView;
import app.dragdrop.NodeComponent;
import graphml.io.output.AbstractSerializer;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.KeyDescriptor;
import graphml.io.output.SerializationException;

import java.util.Collection;

/**
 * Writes each node's component (realizer) under a key marked yfiles.type="nodegraphics", which
 * NodeGraphicsReader reads back.
 */
public class NodeMarkerWriter extends AbstractSerializer {

    public Collection keyDescriptors() {
        Collection result = super.keyDescriptors();
        // The marker is added to the collection super returns, so the base descriptors stay in it.
        result.add(new KeyDescriptor("yfiles.type", null, "nodegraphics"));
        return result;
    }

    protected Object resolve(ElementWriterContext context, Object node) {
        // Null for graphs other than a GraphView and for items that are not Node2; writeItem then
        // writes nothing.
        return context.getGraph() instanceof GraphView && node instanceof Node2
                ? ((GraphView) context.getGraph()).getNodeRealizer((Node2) node) : null;
    }

    protected void writeItem(ElementWriterContext context, Object item) throws SerializationException {
        if (item instanceof NodeComponent) {
            context.serialize(item);
        }
    }
}
