/*
 * Base reader for graphics elements chosen by a type attribute. matches accepts an element whose
 * type-key attribute, with its name compared in lower case, equals the subclass's typeName.
 * readValue passes the first element child of the content node, together with the context's
 * current NodePort target, to the subclass's readInto. The reader registers in the GRAPHICS
 * category and is marked as not required; bindValue and initialize do nothing, so the result lives
 * only in the target that readInto fills.
 */
package graphml.edgelabel;

import app.dragdrop.NodePort;
import graphml.io.input.Category;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.ElementReader;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class TypeAttributeHandler extends ElementReader {

    protected abstract String typeName();

    protected TypeAttributeHandler() {
        super(Category.GRAPHICS);
        setRequired(false);
    }

    public boolean matches(final Element element) {
        final NamedNodeMap nodeMap = element.getAttributes();
        int counter = 0;
        String typeName = null;
        boolean hit;
        String name;
        Node attribute;
        // Every attribute is scanned, and the value of the last one whose lower-cased name equals
        // the type key wins; toLowerCase uses the default locale, so locale-specific case rules
        // apply to the attribute names.
        while (counter < nodeMap.getLength()) {
            attribute = nodeMap.item(counter);
            name = attribute.getNodeName().toLowerCase();
            hit = "yfiles.type".equals(name);
            if (ControlFlags.flag != 0) {
                return hit;
            }
            if (hit) {
                typeName = attribute.getNodeValue();
            }
            counter++;
            if (ControlFlags.flag != 0) {
                break;
            }
        }

        // Without a type attribute the element never matches, whatever typeName returns.
        if (typeName != null) {
            return typeName().equals(typeName);
        } else {
            return false;
        }
    }

    protected Object readValue(final DeserializationContext context,
                                 final Node contentNode)
            throws DeserializationException {
        final NodeList childList = contentNode.getChildNodes();
        Node start;
        if (childList != null) {
            int counter = 0;
            // Only the first element child is used; text and comment nodes before it are skipped,
            // and the result is null when there is no element child.
            while (counter < childList.getLength()) {
                start = childList.item(counter);
                if (start.getNodeType() == Node.ELEMENT_NODE) {
                    return readWrapped(context, start);
                }
                counter++;

                if (ControlFlags.flag != 0) {
                    break;
                }

            }
        }
        return null;
    }

    protected void bindValue(final DeserializationContext context,
                          final Object itemLook, final Object parentLook)
            throws DeserializationException {
    }

    private Object readWrapped(final DeserializationContext context,
                               final Node start) throws DeserializationException {
        // The target must already be a NodePort; any other target type fails the cast with a
        // ClassCastException.
        final NodePort target = (NodePort) context.getTarget();
        // The target is filled in place and then returned, so the value read is the same object
        // the context already holds.
        readInto(target, start, context);
        return target;
    }

    protected abstract void readInto(NodePort result,
                                     Node start, DeserializationContext context)
            throws DeserializationException;

    public void initialize(final DeserializationContext context)
            throws DeserializationException {
    }

}
