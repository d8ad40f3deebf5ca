package graphml.edgelabel;

import app.dragdrop.SplineEdgeComponent;
import app.dragdrop.EdgeComponent;
import graphml.io.input.DeserializationContext;

import org.w3c.dom.Node;

/**
 * Reads quadratic curve edges ({@code <y:QuadCurveEdge>}) as spline edges with their path, look and
 * labels; the view writes its curves as spline edges.
 */
public class BendStyleSerializer extends RealizerSerializer {

    /**
     * The view never writes this element; it only reads quadratic curve edges.
     */
    public String getElementName() {
        return "QuadCurveEdge";
    }

    /**
     * Null: no component class of its own is written as a quadratic curve edge.
     */
    public Class getRealizerClass() {
        return null;
    }

    /**
     * Each quadratic curve element becomes a new spline edge; the element and context are not read
     * here.
     */
    public EdgeComponent createRealizer(Node node, DeserializationContext context) {
        return new SplineEdgeComponent();
    }
}
