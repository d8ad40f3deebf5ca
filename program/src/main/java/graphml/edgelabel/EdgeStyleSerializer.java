package graphml.edgelabel;

import app.dragdrop.SplineEdgeComponent;
import app.dragdrop.EdgeComponent;
import graphml.io.input.DeserializationContext;

import org.w3c.dom.Node;

/**
 * Reads Bezier edges ({@code <y:BezierEdge>}) as spline edges with their path, look and labels; the
 * view writes its curves as spline edges.
 */
public class EdgeStyleSerializer extends RealizerSerializer {

    /**
     * The view never writes this element; it only reads Bezier edges.
     */
    public String getElementName() {
        return "BezierEdge";
    }

    /**
     * Null: no component class of its own is written as a Bezier edge.
     */
    public Class getRealizerClass() {
        return null;
    }

    /**
     * Each Bezier element becomes a new spline edge; the element and context are not read here.
     */
    public EdgeComponent createRealizer(Node node, DeserializationContext context) {
        return new SplineEdgeComponent();
    }
}
