package app.dragdrop;

import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationHandler;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.SerializationContext;
import org.w3c.dom.Element;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

/** Writes the shapes of a view's parts (rectangles, rounded rectangles, ellipses) to GraphML and reads them back. */
public final class ShapeCodecs {
    /**
     * Indexed by the type code that serialize computes (0 rectangle, 1 round rectangle, 2
     * ellipse), so its order must match that code; the same strings are the case labels in handle.
     */
    private static final String[] TYPES = {"rectangle", "roundrectangle", "ellipse"};

    private ShapeCodecs() {
    }

    /** Shapes as {@code <Shape type="ellipse" x=".." y=".." width=".." height=".."/>}. */
    public static class Codec implements DeserializationHandler, ObjectSerializer {

        public void serialize(SerializationContext context) {
            Object o = context.getObject();
            // Any other shape gets -1: nothing is written and the context is left unhandled.
            int type = o instanceof RoundRectangle2D ? 1 : o instanceof Ellipse2D ? 2 : o instanceof Rectangle2D ? 0 : -1;
            if (type < 0) return;
            RectangularShape s = (RectangularShape) o;
            context.getWriter().writeStartElement("Shape", ValueCodecs.NS).writeAttribute("type", TYPES[type])
                    .writeAttribute("x", s.getX()).writeAttribute("y", s.getY()).writeAttribute("width", s.getWidth())
                    .writeAttribute("height", s.getHeight()).writeEndElement();
            context.setHandled(true);
        }

        public void handle(DeserializationEvent event) {
            Element e = ValueCodecs.element(event.getXmlNode(), "Shape");
            if (e == null) return;
            // A coordinate that is not a number throws NumberFormatException from
            // ValueCodecs.number.
            double x = ValueCodecs.number(e, "x"), y = ValueCodecs.number(e, "y");
            double w = ValueCodecs.number(e, "width"), h = ValueCodecs.number(e, "height");
            switch (e.getAttribute("type")) {
                case "rectangle": event.setResult(new Rectangle2D.Double(x, y, w, h)); break;
                // Arc sizes are not written, so every round rectangle reads back with both arcs a
                // third of its smaller side, e.g. 90 by 60 gives arcs of 20.
                case "roundrectangle": event.setResult(new RoundRectangle2D.Double(x, y, w, h, Math.min(w, h) / 3, Math.min(w, h) / 3)); break;
                case "ellipse": event.setResult(new Ellipse2D.Double(x, y, w, h)); break;
                // An unknown type leaves the event's result unset.
                default: break;
            }
        }
    }
}
