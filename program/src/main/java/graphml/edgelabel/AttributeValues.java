package graphml.edgelabel;

import app.dragdrop.EdgeComponent;
import app.dragdrop.EdgeLabel;
import app.dragdrop.Label;
import app.dragdrop.NodeComponent;
import app.dragdrop.NodeLabel;
import app.geom.Point2;
import app.io.common.LabelCodeNames;
import app.geom.Rect;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The attributes that the realizer and label serializers share: the properties of a parse or a
 * write, colours, insets, icons, and the look of a label (visibility, font, text colour,
 * configuration, and the label's box as x, y, width and height). A label's box is written relative
 * to its owner: to the node's upper left corner, or to the center of the edge.
 */
public final class AttributeValues {
    /**
     * The namespace for the elements written here.
     */
    static final String NS = "http://www.yworks.com/xml/graphml";

    private AttributeValues() {
    }

    /** Handles a child element of a node label that the label attributes don't cover. */
    public interface NodeExtensionHandler {
        boolean handle(Label label, Node data, DeserializationContext context) throws DeserializationException;
    }

    /** Handles a child element of an edge label that the label attributes don't cover. */
    public interface ExtensionHandler {
        boolean applyHandler(Label label, Node child, DeserializationContext context) throws DeserializationException;
    }

    /** True if the property is set to true for the parse. */
    public static boolean isEnabled(DeserializationContext context, String key) {
        // Only Boolean.TRUE counts; a missing key or the string "true" reads as off.
        return Boolean.TRUE.equals(context.lookup(key));
    }

    /** True if the property is set to true for the write. */
    public static boolean isEnabled(ElementWriterContext context, String key) {
        return Boolean.TRUE.equals(context.lookup(key));
    }

    public static boolean isPropertyEnabled(ElementWriterContext context, String key) {
        return isEnabled(context, key);
    }

    /** A colour as "#RRGGBB" or "#AARRGGBB" (alpha first), or with rgba, "#RRGGBBAA". */
    public static Color decode(String text, boolean rgba) throws DeserializationException {
        String hex = text.startsWith("#") ? text.substring(1) : text;
        try {
            // Parsed as a long, so eight digits from 80000000 up don't overflow.
            long v = Long.parseLong(hex, 16);
            if (hex.length() == 6) {
                // Color(int) ignores the high bits, so six digits always give an opaque colour.
                return new Color((int) v);
            }
            if (hex.length() == 8) {
                // With rgba, "#11223344" gives red 0x11, green 0x22, blue 0x33, alpha 0x44;
                // without it the first pair is alpha.
                return rgba ? new Color((int) (v >> 24) & 255, (int) (v >> 16) & 255, (int) (v >> 8) & 255, (int) v & 255)
                        : new Color((int) v, true);
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        // Any length other than 6 or 8, and any non-hex text, ends here.
        throw new DeserializationException("Invalid colour " + text);
    }

    /** "#RRGGBB", or "#RRGGBBAA" when the colour is not opaque. */
    static String encode(Color color) {
        String rgb = String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
        // Alpha goes last, so only decode with rgba reads a non-opaque colour back right.
        return color.getAlpha() == 255 ? rgb : rgb + String.format("%02X", color.getAlpha());
    }

    static Color readColor(Node attribute) throws DeserializationException {
        String text = attribute.getNodeValue();
        // rgba matches the alpha-last order encode writes.
        return decode(text, true);
    }

    public static void writeInsets(GraphMLWriter writer, String name, Insets insets) {
        // Null insets write no element at all.
        if (insets == null) {
            return;
        }
        writer.writeStartElement(name, NS).writeAttribute("top", insets.top).writeAttribute("left", insets.left)
                .writeAttribute("bottom", insets.bottom).writeAttribute("right", insets.right).writeEndElement();
    }

    /** Missing sides read as 0. */
    public static Insets readInsets(Node element) {
        NamedNodeMap a = element.getAttributes();
        return new Insets(intValue(a, "top"), intValue(a, "left"), intValue(a, "bottom"), intValue(a, "right"));
    }

    private static int intValue(NamedNodeMap attributes, String name) {
        Node n = attributes.getNamedItem(name);
        // Fractions are cut toward zero: "2.7" reads as 2.
        return n == null ? 0 : (int) Double.parseDouble(n.getNodeValue());
    }

    static double doubleValue(NamedNodeMap attributes, String name, double fallback) {
        Node n = attributes.getNamedItem(name);
        return n == null ? fallback : Double.parseDouble(n.getNodeValue());
    }

    /**
     * An icon by the URL it was loaded from (an image icon's description), under the attribute;
     * an icon without one writes hasIcon="false".
     */
    public static void writeIcon(GraphMLWriter writer, String attribute, Icon icon, ElementWriterContext context) {
        // Only an image icon with a description has a location to write.
        String location = icon instanceof ImageIcon ? ((ImageIcon) icon).getDescription() : null;
        if (location == null) {
            // The icon attribute itself is then left out.
            writer.writeAttribute("hasIcon", false);
        } else {
            writer.writeAttribute(attribute, location);
        }
    }

    public static Icon readIcon(Node element, String attribute, DeserializationContext context) throws DeserializationException {
        Node location = element.getAttributes().getNamedItem(attribute);
        // A missing attribute reads as no icon; hasIcon is not looked at.
        if (location == null) {
            return null;
        }
        try {
            // The URL text is kept as the description, so writeIcon writes the same location back.
            return new ImageIcon(new URL(location.getNodeValue()), location.getNodeValue());
        } catch (MalformedURLException e) {
            throw new DeserializationException("Invalid icon location " + location.getNodeValue(), e);
        }
    }

    /** The attributes of a node label; its box relative to the owner's upper left corner. */
    public static void writeAttributes(GraphMLWriter writer, NodeLabel label, ElementWriterContext context) {
        NodeComponent owner = label.getOwner();
        // Without an owner the box is written as it is.
        writeLook(writer, label, owner == null ? 0 : owner.getX(), owner == null ? 0 : owner.getY());
    }

    /** The attributes of an edge label; its box relative to the center of the edge. */
    public static void writeLabelAttributes(GraphMLWriter writer, EdgeLabel label, ElementWriterContext context) {
        EdgeComponent owner = label.getComponent();
        Point2D center = owner == null ? null : owner.getCenter();
        // Without an owner or a center the box is written as it is.
        writeLook(writer, label, center == null ? 0 : center.getX(), center == null ? 0 : center.getY());
    }

    private static void writeLook(GraphMLWriter writer, Label label, double originX, double originY) {
        writer.writeAttribute("visible", label.isVisible());
        Font font = label.getFont();
        if (font != null) {
            writer.writeAttribute("fontFamily", font.getFamily()).writeAttribute("fontSize", font.getSize())
                    .writeAttribute("fontStyle", fontStyle(font.getStyle()));
        }
        if (label.getTextColor() != null) {
            writer.writeAttribute("textColor", encode(label.getTextColor()));
        }
        if (label.getConfiguration() != null) {
            writer.writeAttribute("configuration", label.getConfiguration());
        }
        Rect box = label.getBox().getBoundingBox();
        // Example: a box at (130, 80) on a node at (100, 50) writes x=30, y=30.
        writer.writeAttribute("x", box.x - originX).writeAttribute("y", box.y - originY)
                .writeAttribute("width", box.width).writeAttribute("height", box.height);
    }

    private static String fontStyle(int style) {
        // Only these exact styles map; any other value writes "plain".
        switch (style) {
            case Font.BOLD: return "bold";
            case Font.ITALIC: return "italic";
            case Font.BOLD | Font.ITALIC: return "bolditalic";
            default: return "plain";
        }
    }

    private static int fontStyle(String style) {
        // Unknown names read as plain.
        switch (style) {
            case "bold": return Font.BOLD;
            case "italic": return Font.ITALIC;
            case "bolditalic": return Font.BOLD | Font.ITALIC;
            default: return Font.PLAIN;
        }
    }

    /** Reads a node label's look, auto-size policy and text; child elements go to the handler. */
    public static void readAttributes(Node element, NodeLabel label, NodeExtensionHandler handler, DeserializationContext context)
            throws DeserializationException {
        readLook(element, label, context);
        Node policy = element.getAttributes().getNamedItem("autoSizePolicy");
        if (policy != null) {
            label.setAutoSizePolicy(LabelCodeNames.autoSizePolicyCode(policy.getNodeValue()));
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text and the model elements are skipped; every other element goes to the handler,
            // whose result is not used.
            if (child.getNodeType() == Node.ELEMENT_NODE && !isModelElement(child)) {
                handler.handle(label, child, context);
            }
        }
    }

    /** Reads an edge label's look and text; child elements go to the handler. */
    public static void applyAttributes(Node element, EdgeLabel label, ExtensionHandler handler, DeserializationContext context)
            throws DeserializationException {
        readLook(element, label, context);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && !isModelElement(child)) {
                handler.applyHandler(label, child, context);
            }
        }
    }

    /** The children that the label readers read themselves. */
    private static boolean isModelElement(Node child) {
        String name = child.getLocalName();
        return "LabelModel".equals(name) || "ModelParameter".equals(name) || "PreferredPlacementDescriptor".equals(name);
    }

    private static void readLook(Node element, Label label, DeserializationContext context) throws DeserializationException {
        NamedNodeMap a = element.getAttributes();
        Node n = a.getNamedItem("visible");
        if (n != null) {
            label.setVisible(Boolean.valueOf(n.getNodeValue()).booleanValue());
        }
        Node family = a.getNamedItem("fontFamily");
        // Without a family, a size or style alone sets no font.
        if (family != null) {
            Node style = a.getNamedItem("fontStyle");
            // A missing style reads as plain, a missing size as 12; a fractional size is cut.
            label.setFont(new Font(family.getNodeValue(), style == null ? Font.PLAIN : fontStyle(style.getNodeValue()),
                    (int) doubleValue(a, "fontSize", 12)));
        }
        n = a.getNamedItem("textColor");
        if (n != null) {
            label.setTextColor(readColor(n));
        }
        n = a.getNamedItem("configuration");
        if (n != null) {
            label.setConfiguration(n.getNodeValue());
        }
        Node hasText = a.getNamedItem("hasText");
        // A missing hasText counts as true.
        if (hasText == null || Boolean.valueOf(hasText.getNodeValue()).booleanValue()) {
            StringBuilder text = new StringBuilder();
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Only direct text and CDATA count; text inside child elements is left out, and
                // the trim drops the whitespace around it.
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(child.getNodeValue());
                }
            }
            label.setText(text.toString().trim());
        } else {
            // hasText="false" clears the text even when the element holds some.
            label.setText("");
        }
    }

    /** The label box written under x, y, width and height, with x and y taken as is; null without x or y. */
    public static Point2 readOffset(Node element, double ownerWidth, double ownerHeight) {
        NamedNodeMap a = element.getAttributes();
        // Both x and y are needed; width and height read as 0 when missing.
        if (a.getNamedItem("x") == null || a.getNamedItem("y") == null) {
            return null;
        }
        return new Point2(new Rect(doubleValue(a, "x", 0), doubleValue(a, "y", 0), doubleValue(a, "width", 0),
                doubleValue(a, "height", 0)));
    }

    /** The label box written under x, y, width and height, with x and y taken from the given point; null without x or y. */
    public static Point2 resolvePoint(Node element, double originX, double originY) {
        NamedNodeMap a = element.getAttributes();
        if (a.getNamedItem("x") == null || a.getNamedItem("y") == null) {
            return null;
        }
        // The reverse of writeLook: x=30 with origin 100 gives 130 again.
        return new Point2(new Rect(originX + doubleValue(a, "x", 0), originY + doubleValue(a, "y", 0),
                doubleValue(a, "width", 0), doubleValue(a, "height", 0)));
    }
}
