/*
 * Serializes edge graphics: it adds a key descriptor that types the data as edge graphics, maps
 * each edge to its EdgeComponent through the context's graph cast to GraphView, and hands that
 * component to the context to write.
 */
package graphml.edgelabel;

import app.dragdrop.EdgeComponent;
import app.dragdrop.GraphView;
import graphml.io.output.AbstractSerializer;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.KeyDescriptor;
import graphml.io.output.SerializationException;
import app.base.Edge;

import java.util.Collection;

public class EdgeGraphicsSerializer extends AbstractSerializer {

    public Collection keyDescriptors() {
        final Collection result = super.keyDescriptors();
        result.add(new KeyDescriptor("yfiles.type", null, "edgegraphics"));
        return result;
    }

    /**
     * Anything that is not an EdgeComponent, including a null from resolve, writes nothing.
     */
    protected void writeItem(final ElementWriterContext context, final Object item)
            throws SerializationException {
        if (item instanceof EdgeComponent) {
            context.serialize(item);
        }
    }

    protected Object resolve(final ElementWriterContext context,
                             final Object edge) {
        final Edge opposite = (Edge) edge;
        return ((GraphView) context.getGraph()).getEdgeComponent(opposite);
    }
}
