package graphml.edgelabel;

import app.dragdrop.Bend;
import app.dragdrop.EdgeComponent;
import app.dragdrop.EdgeLabelComponent;
import app.dragdrop.ElementStyle;
import app.geom.Point2D2;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.RegisteringContext;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;

import java.awt.BasicStroke;
import java.awt.Stroke;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The base of the edge realizer serializers: an element of the graphml namespace named
 * getElementName() (or getTypeName()) for the components of getRealizerClass() (or
 * getDataClass()), holding the path ({@code Path}: the end offsets from the node centers and a
 * {@code Point} per bend), the line ({@code LineStyle}), the end decorations ({@code SourceStyle},
 * {@code TargetStyle}, written through the write context) and the labels. The first label is read
 * with the component registered under edgeLabelKey, so the label reader fills the component's
 * first label.
 */
public abstract class RealizerSerializer implements EdgeRealizerSerializer {
    /** The lookup key of the edge component whose first label is being read. */
    public static final Object edgeLabelKey = "graphml.edgelabel.EdgeRealizer";

    static final String NS = ControlFlags.NS;

    /**
     * canParse calls equals on this, so a subclass must override it or getTypeName with a non-null
     * name.
     */
    public String getElementName() { return getTypeName(); }

    public String getTypeName() { return null; }

    public String getNamespace() { return NS; }

    public String getNamespaceURI() { return getNamespace(); }

    public String getNamespacePrefix() { return "y"; }

    /**
     * Defaults to getDataClass(), which is null here. A null class makes canWrite use
     * shouldIgnoreUnknown and makes createRealizer fail.
     */
    public Class getRealizerClass() { return getDataClass(); }

    public Class getDataClass() { return null; }

    /**
     * Both the local name and the namespace must match. A DOM built without namespace awareness
     * has null local names, so nothing matches then.
     */
    public boolean canParse(Node node, DeserializationContext context) {
        return node.getNodeType() == Node.ELEMENT_NODE && getElementName().equals(node.getLocalName())
                && getNamespaceURI().equals(node.getNamespaceURI());
    }

    /** Components of exactly the realizer class; a serializer without one writes those it ignores as unknown. */
    public boolean canWrite(EdgeComponent realizer, ElementWriterContext context) {
        Class type = getRealizerClass();
        // The class must match exactly: a subclass of the realizer class is not written by this
        // serializer.
        return type != null ? type == realizer.getClass() : shouldIgnoreUnknown(realizer, context);
    }

    public boolean shouldIgnoreUnknown(EdgeComponent realizer, ElementWriterContext context) {
        // False here, so a serializer without a realizer class writes nothing unless a subclass
        // overrides this.
        return false;
    }

    public EdgeComponent createRealizer(Node node, DeserializationContext context) throws DeserializationException {
        try {
            // Needs an accessible no-argument constructor. Reflection failures and a null realizer
            // class both end up as a DeserializationException.
            return (EdgeComponent) getRealizerClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DeserializationException("Cannot create a " + getRealizerClass(), e);
        }
    }

    public void parse(EdgeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        deserializeRealizer(realizer, node, context);
    }

    public void deserializeRealizer(EdgeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        parseRealizer(realizer, node, context);
    }

    /** Reads the path, line, end decorations and labels. */
    public void parseRealizer(EdgeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        // Only the first EdgeLabel gets this component registered under edgeLabelKey.
        boolean firstLabel = true;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text, comments and elements of other namespaces are skipped; unknown element names
            // fall through the switch.
            if (child.getNodeType() != Node.ELEMENT_NODE || !NS.equals(child.getNamespaceURI())) {
                continue;
            }
            NamedNodeMap a = child.getAttributes();
            switch (child.getLocalName()) {
                case "Path":
                    // Missing coordinates read as 0.
                    realizer.setSourcePoint(new Point2D2(AttributeValues.doubleValue(a, "sx", 0), AttributeValues.doubleValue(a, "sy", 0)));
                    realizer.setTargetPoint(new Point2D2(AttributeValues.doubleValue(a, "tx", 0), AttributeValues.doubleValue(a, "ty", 0)));
                    // The bends read replace the component's existing bends instead of adding to
                    // them.
                    realizer.clearBends();
                    for (Node point = child.getFirstChild(); point != null; point = point.getNextSibling()) {
                        // A Point is matched by its local name alone, whatever its namespace.
                        if (point.getNodeType() == Node.ELEMENT_NODE && "Point".equals(point.getLocalName())) {
                            NamedNodeMap p = point.getAttributes();
                            realizer.appendBend(AttributeValues.doubleValue(p, "x", 0), AttributeValues.doubleValue(p, "y", 0));
                        }
                    }
                    break;
                case "LineStyle":
                    // An absent attribute leaves the component's current color or stroke as it is.
                    if (a.getNamedItem("color") != null) {
                        realizer.setLineColor(AttributeValues.readColor(a.getNamedItem("color")));
                    }
                    if (a.getNamedItem("width") != null) {
                        // The new BasicStroke has only the width, with default cap and join and no
                        // dash; other settings of the previous stroke are lost.
                        realizer.setLineType(new BasicStroke((float) AttributeValues.doubleValue(a, "width", 1)));
                    }
                    break;
                case "SourceStyle":
                    // The first element inside the wrapper is read through the context; an empty
                    // wrapper sets null.
                    realizer.setSourceStyle((ElementStyle) readChild(child, context));
                    break;
                case "TargetStyle":
                    realizer.setTargetStyle((ElementStyle) readChild(child, context));
                    break;
                case "EdgeLabel":
                    // A fresh context for each label keeps the edgeLabelKey registration from
                    // reaching later labels.
                    RegisteringContext labelContext = new RegisteringContext(context);
                    if (firstLabel) {
                        labelContext.register(edgeLabelKey, realizer);
                        // Cleared before reading, so a label that reads to nothing still counts as
                        // the first.
                        firstLabel = false;
                    }
                    Object label = labelContext.deserialize(child);
                    // A label that already belongs to this component, such as its first label
                    // filled through edgeLabelKey, is not added a second time.
                    if (label instanceof EdgeLabelComponent && ((EdgeLabelComponent) label).getComponent() != realizer) {
                        realizer.addLabel((EdgeLabelComponent) label);
                    }
                    break;
                default:
            }
        }
    }

    private static Object readChild(Node wrapper, DeserializationContext context) throws DeserializationException {
        // Only the first element child is read; later ones are ignored. Returns null when there is
        // none.
        for (Node child = wrapper.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return context.deserialize(child);
            }
        }
        return null;
    }

    /**
     * Nothing goes into the start tag; writeContent writes everything as child elements.
     */
    public void writeAttributes(EdgeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
    }

    public void writeContent(EdgeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        writeRealizer(realizer, writer, context);
    }

    /** Writes the path, line, end decorations and labels. */
    public void writeRealizer(EdgeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        Point2D2 source = realizer.getSourcePoint(), target = realizer.getTargetPoint();
        // The Path element holds the end offsets. Each bend follows as a Point in index order,
        // which parseRealizer appends in the same order.
        writer.writeStartElement("Path", NS).writeAttribute("sx", source.x).writeAttribute("sy", source.y)
                .writeAttribute("tx", target.x).writeAttribute("ty", target.y);
        for (int i = 0; i < realizer.bendCount(); i++) {
            Bend bend = realizer.getBend(i);
            writer.writeStartElement("Point", NS).writeAttribute("x", bend.getX()).writeAttribute("y", bend.getY()).writeEndElement();
        }
        writer.writeEndElement();
        writer.writeStartElement("LineStyle", NS);
        // A null color writes no attribute, so a read keeps the component's own color.
        if (realizer.getLineColor() != null) {
            writer.writeAttribute("color", AttributeValues.encode(realizer.getLineColor()));
        }
        Stroke stroke = realizer.getLineType();
        // Only a BasicStroke's width is written; any other stroke leaves no width and reads back
        // as the component's own stroke.
        if (stroke instanceof BasicStroke) {
            writer.writeAttribute("width", ((BasicStroke) stroke).getLineWidth());
        }
        writer.writeEndElement();
        // A null style writes no wrapper, so a read leaves the new component's style unchanged
        // rather than setting it to null.
        writeStyle(writer, "SourceStyle", realizer.getSourceStyle(), context);
        writeStyle(writer, "TargetStyle", realizer.getTargetStyle(), context);
        // Labels are written in index order; the first one written is the one read with
        // edgeLabelKey.
        for (int i = 0; i < realizer.labelCount(); i++) {
            context.writeObject(realizer.getLabel(i));
        }
    }

    private static void writeStyle(GraphMLWriter writer, String name, ElementStyle style, ElementWriterContext context)
            throws SerializationException {
        if (style != null) {
            writer.writeStartElement(name, NS);
            context.writeObject(style);
            writer.writeEndElement();
        }
    }
}
