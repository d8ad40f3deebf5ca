package graphml.edgelabel;

import app.dragdrop.DefaultEdgeComponent;
import app.dragdrop.EdgeComponent;
import graphml.io.input.DeserializationContext;

import org.w3c.dom.Node;

/**
 * Reads arc edges ({@code <y:ArcEdge>}) as polyline edges with their path, look and labels; the view has no arc
 * component, so it writes none.
 */
public class ArcEdgeSerializer extends RealizerSerializer {

    public String getElementName() {
        return "ArcEdge";
    }

    public Class getRealizerClass() {
        // Without a realizer class no view component maps to this serializer, so arc edges are
        // only read.
        return null;
    }

    public EdgeComponent createRealizer(Node node, DeserializationContext context) {
        // The arc is read into a plain polyline edge.
        return new DefaultEdgeComponent();
    }
}
