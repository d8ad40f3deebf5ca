/*
 * Holds the enabled concurrency type ids for ConcurrencyProbe and converts them to and from a
 * probe's stored form or XML, where each id is an "id" child element with its number in a "value"
 * attribute. Reading replaces the whole list and silently drops any entry whose value does not
 * parse as an int.
 */
package com.zendeno.agent.probe.concurrency;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ProbeSettings extends com.zendeno.agent.probe.ProbeConfiguration {
    private static final String ELEMENT_ID = "id";
    private static final String ATTR_VALUE = "value";
    
    /**
     * setIds keeps the caller's list itself, so later changes to that list show here.
     */
    private List<Integer> ids;

    public ProbeSettings() {
        ids= new ArrayList();
    }

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public void writeToProbe(Object thisObj) {
        if (ids != null) {
            for (Integer id : ids) {
                Object o = createElement(ELEMENT_ID);
                setAttribute(o, ATTR_VALUE, String.valueOf(id));
                addChild(thisObj, o);
            }
        }
    }

    @Override
    public void readFromProbe(Object thisObj) {
        // A value that fails to parse is skipped, and the entries read before it are kept.
        List entries = getChildren(thisObj, ELEMENT_ID);
        ids = new ArrayList();
        for (Object o : entries) {
            try {
                int value = Integer.parseInt(getAttribute(o, ATTR_VALUE, ""));
                ids.add(value);
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    public void loadXml(XMLElement xmlElement) throws IOException {
        super.loadXml(xmlElement);
        Vector xmlChildren = xmlElement.getChildren();
        ids = new ArrayList();
        for (int i = 0; i < xmlChildren.size(); i++) {
            XMLElement child = (XMLElement) xmlChildren.get(i);
            // The name is matched ignoring case, so "ID" also counts; children with any other name
            // are ignored.
            if (child.getName().equalsIgnoreCase(ELEMENT_ID)) {
                try {
                    Integer id = Integer.parseInt(child.getStringAttribute(ATTR_VALUE));
                    ids.add(id);
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Only the ids lists are compared, element by element and in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProbeSettings that = (ProbeSettings) o;

        if (!ids.equals(that.ids)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return ids != null ? ids.hashCode() : 0;
    }
}
