package app.dragdrop.support;

import app.dragdrop.Selectable;
import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationHandler;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the selection state of a selectable part of a view (a label, a bend, a port) as
 * {@code <y:Selection selected=".."/>}, and reads it back as a Boolean.
 */
public final class SelectionSerializers {
    static final String NS = "http://www.yworks.com/xml/graphml";

    private SelectionSerializers() {
    }

    public static class Writer implements ObjectSerializer {
        public void serialize(SerializationContext context) {
            Object object = context.getObject();
            if (object instanceof Selectable) {
                context.getWriter().writeStartElement("Selection", NS)
                        .writeAttribute("selected", ((Selectable) object).isSelected()).writeEndElement();
                context.setHandled(true);
            }
        }
    }

    public static class Reader implements DeserializationHandler {
        public void handle(DeserializationEvent event) {
            Node node = event.getNode();
            if (node.getNodeType() == Node.ELEMENT_NODE && "Selection".equals(node.getLocalName()) && NS.equals(node.getNamespaceURI())) {
                event.setResult(Boolean.valueOf(((Element) node).getAttribute("selected")));
            }
        }
    }
}
