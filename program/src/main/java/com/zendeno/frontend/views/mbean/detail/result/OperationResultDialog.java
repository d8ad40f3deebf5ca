package com.zendeno.frontend.views.mbean.detail.result;

import com.zendeno.frontend.dialogs.base.ContentDialog;
import com.zendeno.frontend.views.mbean.MBeanPanel;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import javax.management.MBeanOperationInfo;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows what an MBean operation returned: a simple value in one line, open data (composite and
 * tabular data), arrays, collections and maps as a tree of their items.
 */
public class OperationResultDialog extends ContentDialog {
    private final MBeanOperationInfo operation;
    private final Object returnValue;

    public OperationResultDialog(MBeanPanel panel, MBeanOperationInfo operation, Object returnValue) {
        super(panel.getWindow());
        this.operation = operation;
        this.returnValue = returnValue;
    }

    @Override
    protected String getTitle() {
        // The operation may be null.
        return "Result of " + (operation != null ? operation.getName() : "operation");
    }

    @Override
    protected int getPreferredWidth() {
        return 500;
    }

    @Override
    protected int getPreferredHeight() {
        return 400;
    }

    @Override
    protected JComponent createContent() {
        JTree tree = new JTree(createNode("Return value", returnValue));
        tree.setShowsRootHandles(true);
        // Expanding a row adds rows, so the loop also opens the children of opened nodes, stopping
        // after 100 rows for large results.
        for (int row = 0; row < tree.getRowCount() && row < 100; row++) {
            tree.expandRow(row);
        }
        return new JScrollPane(tree);
    }

    /**
     * The node of a value under the given name: "name: value" for a simple value, "name" with a
     * child for each item of a composite value.
     */
    static DefaultMutableTreeNode createNode(String name, Object value) {
        // TabularData is tested before Map because TabularDataSupport implements Map, which would
        // otherwise show its rows keyed by their index lists.
        if (value instanceof CompositeData) {
            CompositeData data = (CompositeData) value;
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
            // One child per item, in the order of the composite type's key set.
            for (String key : data.getCompositeType().keySet()) {
                node.add(createNode(key, data.get(key)));
            }
            return node;
        } else if (value instanceof TabularData) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
            int index = 0;
            for (Object row : ((TabularData) value).values()) {
                // Rows are named by position, "[0]", "[1]" and so on, in the order values() gives
                // them.
                node.add(createNode("[" + index++ + "]", row));
            }
            return node;
        } else if (value != null && value.getClass().isArray()) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
            for (int i = 0; i < Array.getLength(value); i++) {
                // Array.get boxes the elements of primitive arrays, so those are shown as well.
                node.add(createNode("[" + i + "]", Array.get(value, i)));
            }
            return node;
        } else if (value instanceof Collection) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
            int index = 0;
            for (Object item : (Collection<?>) value) {
                node.add(createNode("[" + index++ + "]", item));
            }
            return node;
        } else if (value instanceof Map) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are shown through String.valueOf, so a null key shows as "null".
                node.add(createNode(String.valueOf(entry.getKey()), entry.getValue()));
            }
            return node;
        }
        // Everything else takes one line, e.g. "Return value: 42", and a null value shows as
        // "name: null".
        return new DefaultMutableTreeNode(name + ": " + value);
    }
}
