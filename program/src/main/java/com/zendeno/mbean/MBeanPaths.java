package com.zendeno.mbean;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.tree.TreeNode;

/**
 * Attribute paths of MBean telemetries: the attribute's name, then the names of the items inside
 * its value (composite data keys and the like), separated by '/' as the agent splits them.
 */
public class MBeanPaths {
    public static final char SEPARATOR = '/';

    /** What a tree of MBeans and their attribute values tells of its nodes. */
    public interface PathSource {
        /** The path element of a node of an attribute's value (its name), null for the nodes above. */
        String getPathElement(TreeNode node);
    }

    /**
     * The attribute path of a node of an attribute value tree: the path elements of the node and of
     * its ancestors up to the attribute, outermost first, e.g. "HeapMemoryUsage/used"; null where the
     * node is no value node.
     */
    public static String getValuePath(TreeNode node, PathSource source) {
        // Filled from the node upwards with addFirst, so the outermost element comes first.
        Deque<String> elements = new ArrayDeque<String>();
        for (TreeNode n = node; n != null; n = n.getParent()) {
            String element = source.getPathElement(n);
            // The first node without a path element ends the value's path; nodes above it are not
            // read.
            if (element == null) {
                break;
            }
            elements.addFirst(element);
        }
        // Null, not "", when the node itself has no path element; e.g. "used" under
        // "HeapMemoryUsage" joins to "HeapMemoryUsage/used".
        return elements.isEmpty() ? null : String.join(String.valueOf(SEPARATOR), elements);
    }

    /**
     * The default caption of a telemetry line for an attribute path: the path's elements separated
     * by spaces, e.g. "HeapMemoryUsage used" for "HeapMemoryUsage/used". Null stays null.
     */
    public static String toCaption(String attributePath) {
        if (attributePath == null) {
            return null;
        }
        // Only the ends are trimmed: " a/b " becomes "a b".
        return attributePath.trim().replace(SEPARATOR, ' ');
    }
}
