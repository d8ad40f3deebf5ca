package graphml.edgelabel;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationException;
import graphml.io.input.ReadRequest;
import graphml.io.input.ValueReader;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;
import graphml.io.output.ValueWriter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writers and readers of the plain values that data of a graph view may hold, each an element of
 * the graphml namespace: strings, integers, points, rectangles, label boxes (turned rectangles),
 * lists of values (each written through the context), and nodes and edges of the graph (by their
 * index).
 */
final class GraphMLDataHandlers {

    private GraphMLDataHandlers() {
    }

    /** A value of one class as one element. */
    abstract static class Handler extends ValueWriter implements ValueReader {
        private final Class type;
        private final String name;

        Handler(Class type, String name) {
            this.type = type;
            this.name = name;
        }

        protected Class targetClass(ElementWriterContext context) {
            return type;
        }

        public void write(Object object, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
            // Each handler's element name must differ from the others', since read matches on the
            // name alone.
            writer.writeStartElement(name, ControlFlags.NS);
            writeValue(object, writer, context);
            writer.writeEndElement();
        }

        abstract void writeValue(Object object, GraphMLWriter writer, ElementWriterContext context) throws SerializationException;

        public void read(ReadRequest request) throws DeserializationException {
            Node node = request.getNode();
            // Any other node leaves the result unset, so another reader may take it.
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getLocalName())
                    && ControlFlags.NS.equals(node.getNamespaceURI())) {
                // The context is null when the request is not a DeserializationEvent; only the
                // list, node and edge handlers use it.
                DeserializationContext context = request instanceof DeserializationEvent ? ((DeserializationEvent) request).getContext() : null;
                request.setResult(readValue((Element) node, context));
            }
        }

        abstract Object readValue(Element element, DeserializationContext context) throws DeserializationException;

        static double number(Element element, String name) {
            // A missing attribute reads as 0.
            return AttributeValues.doubleValue(element.getAttributes(), name, 0);
        }
    }

    static final class StringDataHandler extends Handler {
        StringDataHandler() {
            super(String.class, "String");
        }

        void writeValue(Object object, GraphMLWriter writer, ElementWriterContext context) {
            writer.writeText((String) object);
        }

        Object readValue(Element element, DeserializationContext context) {
            // All text inside the element counts, including that of any child elements.
            return element.getTextContent();
        }
    }

    static final class IntDataHandler extends Handler {
        IntDataHandler() {
            super(Integer.class, "Int");
        }

        void writeValue(Object object, GraphMLWriter writer, ElementWriterContext context) {
            // Read back with Integer.valueOf, so the value must be written as a plain decimal
            // integer.
            writer.writeAttribute("value", object);
        }

        Object readValue(Element element, DeserializationContext context) throws DeserializationException {
            try {
                // A missing attribute, a value such as "1.5" or one past the int range throws here
                // and becomes a DeserializationException.
                return Integer.valueOf(element.getAttribute("value"));
            } catch (NumberFormatException e) {
                throw new DeserializationException("Invalid integer " + element.getAttribute("value"), e);
            }
        }
    }

    static final class PointDataHandler extends Handler {
        PointDataHandler() {
            super(Point2D2.class, "Point");
        }

        void writeValue(Object object, GraphMLWriter writer, ElementWriterContext context) {
            Point2D2 p = (Point2D2) object;
            writer.writeAttribute("x", p.x).writeAttribute("y", p.y);
        }

        Object readValue(Element element, DeserializationContext context) {
            return new Point2D2(number(element, "x"), number(element, "y"));
        }
    }

    static final class RectDataHandler extends Handler {
        RectDataHandler() {
            super(Rect.class, "Rect");
        }

        void writeValue(Object object, GraphMLWriter writer, ElementWriterContext context) {
            Rect r = (Rect) object;
            writer.writeAttribute("x", r.x).writeAttribute("y", r.y).writeAttribute("width", r.width).writeAttribute("height", r.height);
        }

        Object readValue(Element element, DeserializationContext context) {
            return new Rect(number(element, "x"), number(element, "y"), number(element, "width"), number(element, "height"));
        }
    }

    /** A label's box: its anchor (the lower left corner), size and up vector. */
    static final class LabelDataHandler extends Handler {
        LabelDataHandler() {
            super(Point2.class, "LabelBox");
        }

        void writeValue(Object object, GraphMLWriter writer, ElementWriterContext context) {
            Point2 r = (Point2) object;
            writer.writeAttribute("x", r.getX()).writeAttribute("y", r.getY()).writeAttribute("width", r.getWidth())
                    .writeAttribute("height", r.getHeight()).writeAttribute("upX", r.getUpX()).writeAttribute("upY", r.getUpY());
        }

        Object readValue(Element element, DeserializationContext context) {
            return new Point2(number(element, "x"), number(element, "y"), number(element, "width"), number(element, "height"),
                    number(element, "upX"), number(element, "upY"));
        }
    }

    /** A list of values, each written and read through the context. */
    static final class GroupDataHandler extends Handler {
        GroupDataHandler() {
            super(List.class, "List");
        }

        void writeValue(Object object, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
            // Each item needs a writer registered for its class in the context.
            for (Object item : (List) object) {
                context.writeObject(item);
            }
        }

        Object readValue(Element element, DeserializationContext context) throws DeserializationException {
            List result = new ArrayList();
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // Text and comments between items are skipped; each child element reads back
                    // as one item, in order.
                    result.add(context.deserialize(child));
                }
            }
            return result;
        }
    }

    /** A node of the graph by its index; it reads back as the node of that index, if there is one yet. */
    static final class NodeDataHandler extends Handler {
        NodeDataHandler() {
            super(Node2.class, "NodeRef");
        }

        void writeValue(Object object, GraphMLWriter writer, ElementWriterContext context) {
            // Only the index is stored, so the reference holds only if nodes are recreated in the
            // same order.
            writer.writeAttribute("index", ((Node2) object).index());
        }

        Object readValue(Element element, DeserializationContext context) {
            Node2[] nodes = context.getGraph().getNodeArray();
            // A missing index reads as 0, the first node; a fractional index is truncated.
            int index = (int) number(element, "index");
            // Resolved against the nodes made so far: with 3 nodes, index 2 gives the third and
            // index 5 gives null.
            return index < nodes.length ? nodes[index] : null;
        }
    }

    /** An edge of the graph by its index; it reads back as the edge of that index, if there is one yet. */
    static final class EdgeDataHandler extends Handler {
        EdgeDataHandler() {
            super(Edge.class, "EdgeRef");
        }

        void writeValue(Object object, GraphMLWriter writer, ElementWriterContext context) {
            // Only the index is stored, so the reference holds only if edges are recreated in the
            // same order.
            writer.writeAttribute("index", ((Edge) object).index());
        }

        Object readValue(Element element, DeserializationContext context) {
            Digraph graph = context.getGraph();
            Edge[] edges = graph.getEdgeArray();
            // A missing index reads as 0, the first edge; a fractional index is truncated.
            int index = (int) number(element, "index");
            // Resolved against the edges made so far: with 3 edges, index 2 gives the third and
            // index 5 gives null.
            return index < edges.length ? edges[index] : null;
        }
    }
}
