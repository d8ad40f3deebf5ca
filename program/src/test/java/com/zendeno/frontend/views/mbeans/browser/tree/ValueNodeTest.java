package com.zendeno.frontend.views.mbeans.browser.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.mbean.MBeanPaths;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

import org.junit.jupiter.api.Test;

/**
 * An attribute's value in the picker's tree: a composite value has a node per item in key order, a
 * number shows its value and is pickable, and a picked item's path is the attribute's and the key.
 */
class ValueNodeTest {

    @Test
    void compositeItemsBecomeChildrenAndNumbersArePickedByTheirPath() throws Exception {
        // The type lists "used" before "committed".
        CompositeType type = new CompositeType("MemoryUsage", "usage", new String[] {"used", "committed"},
                new String[] {"used", "committed"}, new OpenType<?>[] {SimpleType.LONG, SimpleType.LONG});
        ValueNode attribute = new ValueNode("HeapMemoryUsage",
                new CompositeDataSupport(type, new String[] {"used", "committed"}, new Object[] {5L, 8L}));

        assertFalse(attribute.isNumeric());
        assertEquals(2, attribute.getChildCount());
        // Children are in key order, so committed comes first although the type names used first.
        ValueNode committed = (ValueNode) attribute.getChildAt(0);
        ValueNode used = (ValueNode) attribute.getChildAt(1);
        // A child's name is its key, " = " and its value.
        assertEquals("committed = 8", committed.getName());
        assertTrue(used.isNumeric());
        assertTrue(used.isLeaf());

        // Maps a tree node to its element of the path; any other node gives null.
        MBeanPaths.PathSource values = n -> n instanceof ValueNode ? ((ValueNode) n).getElement() : null;
        // The path is the attribute's name, a slash and the item's key.
        assertEquals("HeapMemoryUsage/used", MBeanPaths.getValuePath(used, values));
    }
}
