package com.zendeno.agent.probe;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The settings of a probe from the session configuration. Subclasses add their values: they read
 * them from the configuration XML in {@link #loadXml}, and write and read them to and from a
 * settings node with {@link #writeToProbe} and {@link #readFromProbe}, using the node helpers of
 * this class. A probe without settings of its own uses this class as it is.
 */
public class ProbeConfiguration {

    public void loadXml(XMLElement xmlElement) throws IOException {
    }

    public void writeToProbe(Object node) {
    }

    public void readFromProbe(Object node) {
    }

    /**
     * All helpers cast their nodes to XMLElement; a node of any other type throws
     * ClassCastException.
     */
    protected Object createElement(String name) {
        XMLElement element = new XMLElement();
        element.setName(name);
        return element;
    }

    protected void setAttribute(Object node, String name, String value) {
        ((XMLElement)node).setAttribute(name, value);
    }

    protected void addChild(Object node, Object child) {
        ((XMLElement)node).addChild((XMLElement)child);
    }

    /**
     * The children of the node with the given name.
     */
    protected List getChildren(Object node, String name) {
        // The name is matched exactly and case-sensitively. Children keep their document order,
        // and no match gives an empty list.
        List<XMLElement> result = new ArrayList<XMLElement>();
        Vector children = ((XMLElement)node).getChildren();
        for (int i = 0; i < children.size(); i++) {
            XMLElement child = (XMLElement)children.get(i);
            if (name.equals(child.getName())) {
                result.add(child);
            }
        }
        return result;
    }

    protected String getAttribute(Object node, String name, String defaultValue) {
        // The default is returned when the node lacks the attribute.
        return ((XMLElement)node).getStringAttribute(name, defaultValue);
    }
}
