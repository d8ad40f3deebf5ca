package app.io.graphml.core;

import graphml.io.input.DomUtils;

import org.w3c.dom.Node;

/** Finding child elements in a DOM tree. */
public final class XmlUtils {

    private XmlUtils() {
    }

    /** The first child element with the local name in the namespace, or null. */
    public static Node findChildElement(Node parent, String localName, String namespace) {
        return DomUtils.findChild(parent, localName, namespace);
    }

    /** The first child element, or null. */
    public static Node firstChildElement(Node parent) {
        // Text, comment and other non-element children are skipped.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return child;
            }
        }
        return null;
    }

    /**
     * The same lookup as findChildElement, under a second name.
     */
    public static Node getChildElement(Node parent, String localName, String namespace) {
        return findChildElement(parent, localName, namespace);
    }

    /**
     * The same as firstChildElement, under a second name.
     */
    public static Node getFirstChildElement(Node parent) {
        return firstChildElement(parent);
    }
}
