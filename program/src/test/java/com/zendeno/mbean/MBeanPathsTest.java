package com.zendeno.mbean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

/**
 * The attribute path of a picked value: the value nodes' elements from the attribute down, up to
 * the first node that is none (the MBean), and the caption made from it.
 */
class MBeanPathsTest {

    @Test
    void joinsTheValueElementsFromTheAttributeDown() {
        DefaultMutableTreeNode mbean = new DefaultMutableTreeNode("java.lang:type=Memory");
        DefaultMutableTreeNode attribute = new DefaultMutableTreeNode("HeapMemoryUsage");
        DefaultMutableTreeNode item = new DefaultMutableTreeNode("used");
        mbean.add(attribute);
        attribute.add(item);
        MBeanPaths.PathSource values = (TreeNode node) -> node == mbean ? null : (String) ((DefaultMutableTreeNode) node).getUserObject();

        String path = MBeanPaths.getValuePath(item, values);
        assertEquals("HeapMemoryUsage/used", path);
        assertEquals("HeapMemoryUsage used", MBeanPaths.toCaption(path));
        assertNull(MBeanPaths.getValuePath(mbean, values));
    }
}
