package app.dragdrop;

import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationHandler;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.SerializationContext;
import org.w3c.dom.Element;

import java.awt.BasicStroke;

/** Writes the styles of a view's parts (end decorations, line strokes) to GraphML and reads them back. */
public final class StyleCodecs {

    private StyleCodecs() {
    }

    /** End decorations as {@code <Arrow type="standard"/>}, strokes as {@code <LineStyle width=".." dashes="4 2"/>}. */
    public static class Codec implements DeserializationHandler, ObjectSerializer {

        public void serialize(SerializationContext context) {
            Object o = context.getObject();
            if (o instanceof ElementStyle) {
                context.getWriter().writeStartElement("Arrow", ValueCodecs.NS)
                        .writeAttribute("type", ((ElementStyle) o).getName()).writeEndElement();
                context.setHandled(true);
            } else if (o instanceof BasicStroke) {
                BasicStroke s = (BasicStroke) o;
                StringBuilder dashes = new StringBuilder();
                // Dashes are joined by single spaces. A stroke without dashes writes an empty
                // value, which reads back as a plain stroke.
                if (s.getDashArray() != null) for (float d : s.getDashArray()) dashes.append(dashes.length() > 0 ? " " : "").append(d);
                context.getWriter().writeStartElement("LineStyle", ValueCodecs.NS).writeAttribute("width", s.getLineWidth())
                        .writeAttribute("dashes", dashes.toString()).writeEndElement();
                context.setHandled(true);
            }
        }

        public void handle(DeserializationEvent event) {
            Element e = ValueCodecs.element(event.getXmlNode(), "Arrow");
            if (e != null) {
                ElementStyle s = ElementStyle.forName(e.getAttribute("type"));
                // An unknown name leaves the event's result unset.
                if (s != null) event.setResult(s);
            } else if ((e = ValueCodecs.element(event.getXmlNode(), "LineStyle")) != null) {
                String d = e.getAttribute("dashes").trim();
                float width = (float) ValueCodecs.number(e, "width");
                if (d.isEmpty()) {
                    event.setResult(new BasicStroke(width));
                } else {
                    // Expects the single spaces written above. A dash that is not a number throws
                    // NumberFormatException.
                    String[] parts = d.split(" ");
                    float[] dashes = new float[parts.length];
                    for (int i = 0; i < parts.length; i++) dashes[i] = Float.parseFloat(parts[i]);
                    event.setResult(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dashes, 0));
                }
            }
        }
    }
}
