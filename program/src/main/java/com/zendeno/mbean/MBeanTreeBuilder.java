package com.zendeno.mbean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.swing.tree.TreeNode;

/**
 * Builds the MBean tree from the object names of the MBeans: a group node for the domain, below it
 * a group node for each key property value but the last, in the order the name lists them, and the
 * MBean's node tagged with the last value.
 */
public class MBeanTreeBuilder {
    /**
     * @param objectNames the object names (ObjectName or String) of the MBeans
     * @param factory makes the nodes
     * @param filterText only MBeans whose object name contains it, ignoring case, are put in; empty
     *     for all
     * @param filterOption the option of the view's filter bar; the text is always matched against
     *     the whole object name
     * @return the root made by the factory
     */
    @SuppressWarnings("unchecked")
    public static <T extends TreeNodeModel> T build(Set<?> objectNames, MBeanNodeFactory factory, String filterText, Object filterOption) {
        TreeNodeModel root = factory.createRootView();
        // Lowercased with Locale.ENGLISH on both sides so the default locale cannot change the
        // match; a null filter keeps all.
        String filter = filterText == null ? "" : filterText.toLowerCase(Locale.ENGLISH);
        // The TreeSet sorts the names and drops duplicates, such as one MBean given as ObjectName
        // and as String.
        Set<String> names = new TreeSet<String>();
        for (Object objectName : objectNames) {
            names.add(objectName.toString());
        }
        for (String name : names) {
            if (!filter.isEmpty() && !name.toLowerCase(Locale.ENGLISH).contains(filter)) {
                continue;
            }
            ObjectName objectName;
            try {
                // Names that do not parse are left out without notice.
                objectName = new ObjectName(name);
            } catch (MalformedObjectNameException e) {
                continue;
            }
            TreeNodeModel parent = getGroup(root, objectName.getDomain(), factory);
            List<String> values = getPropertyValues(objectName.getKeyPropertyListString());
            // Every value but the last becomes a group; with one value or none, the MBean sits
            // under its domain.
            for (int i = 0; i < values.size() - 1; i++) {
                parent = getGroup(parent, values.get(i), factory);
            }
            // An empty key property list, as in a pattern such as "d:*", makes the whole name the
            // tag.
            String last = values.isEmpty() ? name : values.get(values.size() - 1);
            // Appending keeps the sorted order of the names.
            parent.insert(factory.createNode(name, last), parent.getChildCount());
        }
        // Unchecked: if the root is no T, the caller gets a ClassCastException where it stores the
        // result.
        return (T) root;
    }

    private static TreeNodeModel getGroup(TreeNodeModel parent, String name, MBeanNodeFactory factory) {
        for (Enumeration<? extends TreeNode> e = parent.children(); e.hasMoreElements(); ) {
            TreeNode child = e.nextElement();
            // Only nodes that allow children count as groups, so an MBean leaf with the same label
            // is not reused.
            if (child.getAllowsChildren() && name.equals(child.toString())) {
                return (TreeNodeModel) child;
            }
        }
        TreeNodeModel group = factory.createNodeFor(name);
        parent.insert(group, parent.getChildCount());
        return group;
    }

    /**
     * The values of a key property list such as {@code type=MemoryPool,name="a,b"}, in order; a
     * comma inside a quoted value does not split it.
     */
    static List<String> getPropertyValues(String keyPropertyList) {
        if (keyPropertyList.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> values = new ArrayList<String>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i <= keyPropertyList.length(); i++) {
            // Past the end, a virtual comma flushes the last property.
            char c = i < keyPropertyList.length() ? keyPropertyList.charAt(i) : ',';
            if (c == '\\' && quoted) {
                // Inside quotes a backslash skips the next character, so an escaped quote does not
                // end the value.
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                String property = keyPropertyList.substring(start, i);
                // Everything after the first '=', quotes kept: type=MemoryPool,name="a,b" gives
                // MemoryPool and "a,b" with quotes.
                values.add(property.substring(property.indexOf('=') + 1));
                start = i + 1;
            }
        }
        return values;
    }
}
