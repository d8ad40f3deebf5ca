package app.dragdrop;

import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationHandler;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.SerializationContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Insets;

/** Writes the plain values of a view's parts (colours, insets) to GraphML and reads them back. */
public final class ValueCodecs {
    /** The namespace of the elements the view's codecs write. */
    public static final String NS = "http://graphml.graphdrawing.org/xmlns";

    private ValueCodecs() {
    }

    /** The element if the node is one of the given local name in the codecs' namespace, else null. */
    static Element element(Node node, String name) {
        // Both the local name and the namespace must match; an element of that name in another
        // namespace is not taken.
        return node instanceof Element && name.equals(node.getLocalName()) && NS.equals(node.getNamespaceURI()) ? (Element) node : null;
    }

    /**
     * An attribute that is not a number throws NumberFormatException.
     */
    static double number(Element e, String name) { return Double.parseDouble(e.getAttribute(name)); }

    /** Colours as {@code <Color value="#rrggbbaa"/>}, insets as {@code <Insets top=.. left=.. bottom=.. right=../>}. */
    public static class Codec implements DeserializationHandler, ObjectSerializer {

        public void serialize(SerializationContext context) {
            Object o = context.getObject();
            GraphMLWriter w = context.getWriter();
            if (o instanceof Color) {
                Color c = (Color) o;
                // Two hex digits each, in red, green, blue, alpha order; opaque red is written as
                // #ff0000ff.
                w.writeStartElement("Color", NS).writeAttribute("value", String.format("#%02x%02x%02x%02x",
                        c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha())).writeEndElement();
                context.setHandled(true);
            } else if (o instanceof Insets) {
                Insets i = (Insets) o;
                w.writeStartElement("Insets", NS).writeAttribute("top", i.top).writeAttribute("left", i.left)
                        .writeAttribute("bottom", i.bottom).writeAttribute("right", i.right).writeEndElement();
                context.setHandled(true);
            }
        }

        public void handle(DeserializationEvent event) {
            Element e = element(event.getXmlNode(), "Color");
            if (e != null) {
                // Parsed as a long because eight hex digits can exceed the int range (ff0000ff
                // does). substring(1) drops the '#'.
                long v = Long.parseLong(e.getAttribute("value").substring(1), 16);
                // The bytes are taken from high to low as red, green, blue, alpha.
                event.setResult(new Color((int) (v >> 24) & 255, (int) (v >> 16) & 255, (int) (v >> 8) & 255, (int) v & 255));
            } else if ((e = element(event.getXmlNode(), "Insets")) != null) {
                // Insets are written as ints. A value read with a fraction is truncated toward
                // zero.
                event.setResult(new Insets((int) number(e, "top"), (int) number(e, "left"), (int) number(e, "bottom"),
                        (int) number(e, "right")));
            }
        }
    }
}
