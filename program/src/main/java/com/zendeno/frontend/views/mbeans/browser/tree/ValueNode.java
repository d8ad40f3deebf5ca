package com.zendeno.frontend.views.mbeans.browser.tree;

import com.zendeno.frontend.views.mbean.tree.MBeanTreeNode;

import javax.management.openmbean.CompositeData;

/**
 * A node of an MBean attribute's value in the browser's tree: the attribute, or an item of a
 * composite value under its key. A number is shown with its value; a composite value has a node for
 * each of its items.
 */
public class ValueNode extends MBeanTreeNode {
    private final String element;
    private final Object value;

    public ValueNode(String element, Object value) {
        // A number shows its value in the label: element "Count" with 42 shows "Count = 42". Any
        // other value shows only the name.
        super(value instanceof Number ? element + " = " + value : element);
        this.element = element;
        this.value = value;
        if (value instanceof CompositeData) {
            CompositeData data = (CompositeData) value;
            // Items are added in key order; a nested composite value adds its own items in its
            // constructor.
            for (String key : new java.util.TreeSet<String>(data.getCompositeType().keySet())) {
                add(new ValueNode(key, data.get(key)));
            }
        } else {
            // A value that is not composite is a leaf.
            setAllowsChildren(false);
        }
    }

    /** The name of the attribute or item, its element of the attribute path. */
    public String getElement() {
        return element;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the value is a number, which a telemetry can record. */
    public boolean isNumeric() {
        return value instanceof Number;
    }
}
