package graphml.edgelabel;

import app.dragdrop.DefaultEdgeComponent;
import app.dragdrop.EdgeComponent;
import graphml.io.input.DeserializationContext;

import org.w3c.dom.Node;

/**
 * Reads straight line edges ({@code <y:LineEdge>}) as polyline edges with their path, look and labels;
 * the view writes its polylines as polyline edges.
 */
public class LineStyleSerializer extends RealizerSerializer {

    public String getElementName() {
        return "LineEdge";
    }

    public Class getRealizerClass() {
        // Null, so canWrite falls back to shouldIgnoreUnknown, which is false in the base.
        return null;
    }

    public EdgeComponent createRealizer(Node node, DeserializationContext context) {
        // Needed because the base createRealizer instantiates getRealizerClass(), which is null
        // here.
        return new DefaultEdgeComponent();
    }
}
