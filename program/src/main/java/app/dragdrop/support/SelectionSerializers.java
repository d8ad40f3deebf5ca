package app.dragdrop.support;

import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationHandler;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a selection state (a Boolean value, as the selection of a view's part is kept in data) as
 * {@code <y:Selection selected=".."/>}, and reads it back as a Boolean.
 */
public final class SelectionSerializers {
    /**
     * The reader matches this namespace and the local name exactly.
     */
    static final String NS = "http://www.yworks.com/xml/graphml";

    private SelectionSerializers() {
    }

    public static class Writer implements ObjectSerializer {
        public void serialize(SerializationContext context) {
            Object object = context.getObject();
            // Only Booleans are written. Other objects are left unhandled for other serializers.
            if (object instanceof Boolean) {
                context.getWriter().writeStartElement("Selection", NS).writeAttribute("selected", object).writeEndElement();
                context.setHandled(true);
            }
        }
    }

    public static class Reader implements DeserializationHandler {
        public void handle(DeserializationEvent event) {
            Node node = event.getNode();
            // getLocalName is null on a DOM built without namespace support, so such a document
            // never matches here.
            if (node.getNodeType() == Node.ELEMENT_NODE && "Selection".equals(node.getLocalName()) && NS.equals(node.getNamespaceURI())) {
                // Boolean.valueOf is true only for "true" in any letter case; any other value
                // reads as false.
                event.setResult(Boolean.valueOf(((Element) node).getAttribute("selected")));
            }
        }
    }
}
