package graphml.edgelabel;

import app.dragdrop.NodeComponent;
import app.dragdrop.NodeLabel;
import app.dragdrop.NodeLabelComponent;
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
 * The base of the node realizer serializers: an element of the graphml namespace named
 * getElementName() (or getTypeName()) for the components of getRealizerClass(), holding the box
 * ({@code Geometry}), the fill ({@code Fill}), the border ({@code BorderStyle}) and the labels
 * (written through the write context, so the label writers write them). Labels are read with the
 * component registered under realizerKey, so the label reader adds them to it.
 */
public abstract class ControlFlags implements NodeRealizerSerializer {
    /** Flags that some callers read to stop their loops early; they stay 0. */
    public static int flag, mode, flowFlag, flowState;

    /** A parse property: the deserialization handlers then return realizers without setting them on the node. */
    public static final String SKIP_REALIZER_ASSIGNMENT = "graphml.edgelabel.SKIP_REALIZER_ASSIGNMENT";

    /** The lookup key of the node component whose content is being read. */
    public static final Object realizerKey = "graphml.edgelabel.NodeRealizer";

    /**
     * Child elements of any other namespace are skipped on reading.
     */
    static final String NS = "http://www.yworks.com/xml/graphml";

    /**
     * A subclass must override this or getTypeName, since canParse calls equals on the result.
     */
    public String getElementName() { return getTypeName(); }

    public String getTypeName() { return null; }

    public String getNamespace() { return NS; }

    public String getNamespaceURI() { return getNamespace(); }

    public String getNamespacePrefix() { return "y"; }

    public abstract Class getRealizerClass();

    public boolean canParse(Node node, DeserializationContext context) {
        // Matches on local name and namespace URI, so nodes from a parser without namespace
        // support have a null local name and never match.
        return node.getNodeType() == Node.ELEMENT_NODE && getElementName().equals(node.getLocalName())
                && getNamespaceURI().equals(node.getNamespaceURI());
    }

    /** Components of exactly the realizer class; a serializer without one writes those it ignores as unknown. */
    public boolean canWrite(NodeComponent realizer, ElementWriterContext context) {
        // Compares exact classes: a subclass of the realizer class is not written by this
        // serializer.
        Class type = getRealizerClass();
        return type != null ? type == realizer.getClass() : shouldIgnoreUnknown(realizer, context);
    }

    public boolean shouldIgnoreUnknown(NodeComponent realizer, ElementWriterContext context) {
        return false;
    }

    public NodeComponent createRealizer(Node node, DeserializationContext context) throws DeserializationException {
        try {
            // A null realizer class, or one without an accessible no-argument constructor, ends up
            // as a DeserializationException with the cause kept.
            return (NodeComponent) getRealizerClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DeserializationException("Cannot create a " + getRealizerClass(), e);
        }
    }

    public void parse(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        deserializeRealizer(realizer, node, context);
    }

    /** Reads the box, fill, border and labels. */
    public void deserializeRealizer(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        // Only the direct children are read; text, comments and elements of other namespaces are
        // passed over.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE || !NS.equals(child.getNamespaceURI())) {
                continue;
            }
            NamedNodeMap a = child.getAttributes();
            switch (child.getLocalName()) {
                case "Geometry":
                    // A missing attribute keeps the component's current value; a Geometry with
                    // only width="30" changes the width alone.
                    realizer.setFrame(AttributeValues.doubleValue(a, "x", realizer.getX()), AttributeValues.doubleValue(a, "y", realizer.getY()),
                            AttributeValues.doubleValue(a, "width", realizer.getWidth()), AttributeValues.doubleValue(a, "height", realizer.getHeight()));
                    break;
                case "Fill":
                    if (a.getNamedItem("color") != null) {
                        realizer.setFillColor(AttributeValues.readColor(a.getNamedItem("color")));
                    }
                    // Read after color, so transparent="true" (any case) clears the fill even when
                    // a color is given.
                    if (Boolean.valueOf(a.getNamedItem("transparent") == null ? "false" : a.getNamedItem("transparent").getNodeValue())) {
                        realizer.setFillColor(null);
                    }
                    break;
                case "BorderStyle":
                    if (a.getNamedItem("color") != null) {
                        realizer.setLineColor(AttributeValues.readColor(a.getNamedItem("color")));
                    }
                    // Only an explicit hasColor="false" clears the line color; without the
                    // attribute the color read above stays.
                    if (a.getNamedItem("hasColor") != null && !Boolean.valueOf(a.getNamedItem("hasColor").getNodeValue())) {
                        realizer.setLineColor(null);
                    }
                    if (a.getNamedItem("width") != null) {
                        // The new stroke has only the width set, replacing any dash or join
                        // settings of the old stroke.
                        realizer.setLineType(new BasicStroke((float) AttributeValues.doubleValue(a, "width", 1)));
                    }
                    break;
                case "NodeLabel":
                    readNodeLabel(realizer, child, context);
                    break;
                // Unknown elements are ignored, so files with extra children still load.
                default:
            }
        }
    }

    /** Reads a label of the component; the label reader adds it to the component registered under realizerKey. */
    protected void readNodeLabel(NodeComponent realizer, Node labelNode, DeserializationContext context) throws DeserializationException {
        // The component is registered on a new context wrapping the given one, so the label reader
        // finds its owner.
        RegisteringContext labelContext = new RegisteringContext(context);
        labelContext.register(realizerKey, realizer);
        Object label = labelContext.deserialize(labelNode);
        // A label the reader already attached is not added a second time; a result that is not a
        // NodeLabelComponent is dropped.
        if (label instanceof NodeLabelComponent && ((NodeLabelComponent) label).getOwner() != realizer) {
            realizer.addLabel((NodeLabelComponent) label);
        }
    }

    /** Writes a label of the component through the write context. */
    protected void writeLabel(NodeLabel label, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        context.writeObject(label);
    }

    public void writeAttributes(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
    }

    public void writeContent(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        writeRealizer(realizer, writer, context);
    }

    /** Writes the box, fill, border and labels. */
    public void writeRealizer(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        // Written in the order Geometry, Fill, BorderStyle, labels, the same elements
        // deserializeRealizer reads.
        writer.writeStartElement("Geometry", NS).writeAttribute("x", realizer.getX()).writeAttribute("y", realizer.getY())
                .writeAttribute("width", realizer.getWidth()).writeAttribute("height", realizer.getHeight()).writeEndElement();
        writer.writeStartElement("Fill", NS);
        if (realizer.getFillColor() == null) {
            // A null fill is written as transparent, which reads back as null.
            writer.writeAttribute("transparent", true);
        } else {
            writer.writeAttribute("color", AttributeValues.encode(realizer.getFillColor()));
        }
        writer.writeEndElement();
        writer.writeStartElement("BorderStyle", NS);
        if (realizer.getLineColor() == null) {
            // A null line color is written as hasColor="false", which reads back as null.
            writer.writeAttribute("hasColor", false);
        } else {
            writer.writeAttribute("color", AttributeValues.encode(realizer.getLineColor()));
        }
        Stroke stroke = realizer.getLineType();
        // Only a BasicStroke's width is written; for other strokes width is left out and reading
        // keeps the current stroke.
        if (stroke instanceof BasicStroke) {
            writer.writeAttribute("width", ((BasicStroke) stroke).getLineWidth());
        }
        writer.writeEndElement();
        for (int i = 0; i < realizer.labelCount(); i++) {
            // Every label must be a NodeLabel, or the cast throws.
            writeLabel((NodeLabel) realizer.getLabel(i), writer, context);
        }
    }
}
