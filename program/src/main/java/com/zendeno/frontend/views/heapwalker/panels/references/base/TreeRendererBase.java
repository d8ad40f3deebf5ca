package com.zendeno.frontend.views.heapwalker.panels.references.base;

import com.welneria.framework.gui.treetable.ControlFlags;
import com.welneria.framework.gui.treetable.TreeContext;
import com.welneria.framework.gui.tree.BaseTreeNode;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ObjectNode;
import com.zendeno.frontend.views.common.renderers.TimeCellRenderer;
import com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeCellRenderer;

/**
 * The renderer of a heap tree's rows: the node as the view's node renderer draws it, followed by
 * the values of the view's other columns. A row's values are the node, then, for an object, its
 * retained size, shallow size and allocation time (none is kept), in the order of the columns;
 * each is formatted for its column ({@link #formatValue}), except the node itself.
 */
public class TreeRendererBase implements ControlFlags {

    private final AbstractHeapTreeView view;
    private final TreeCellRenderer defaultRenderer;
    /**
     * One panel and one label serve every row. Each call rebuilds their content, so a returned
     * component is valid only until the next call.
     */
    private final JPanel row = new JPanel(new BorderLayout());
    private final JLabel valuesLabel = new JLabel();

    /** The rows of the view's tree (the context the renderer is made for), its nodes drawn by the default renderer. */
    public TreeRendererBase(AbstractHeapTreeView view, TreeContext context, TreeCellRenderer defaultRenderer) {
        this.view = view;
        this.defaultRenderer = defaultRenderer;
        // The panel is not opaque, so the tree's own row background shows behind the node and its
        // values.
        row.setOpaque(false);
        // An 8 pixel gap on the left separates the node from its values.
        valuesLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int rowIndex, boolean hasFocus) {
        Component node = defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, rowIndex, hasFocus);
        // The icon is only replaced when the node component is a JLabel; any other component keeps
        // its own.
        Icon icon = getIcon(value);
        if (icon != null && node instanceof JLabel) {
            ((JLabel) node).setIcon(icon);
        }
        ArrayList<Object> values = new ArrayList<Object>();
        collectValues(value, tree, values);
        StringBuilder text = new StringBuilder();
        int columns = view.getColumnModel().getColumnCount();
        // Column 0 is the node's own column and is skipped. A row with fewer values than columns
        // shows nothing for the rest; a non-object node has only [node], so it shows no values.
        // With the default two columns, only index 1, the retained size, is drawn.
        for (int column = 1; column < values.size() && column < columns; column++) {
            // A value that is the node itself (a cut-off node's text) is drawn once, styled, by the node renderer.
            Object formatted = values.get(column) == value ? null : formatValue(tree, value, column, values.get(column));
            // A holder is formatted by its column's renderer. That renderer must be a
            // TimeCellRenderer, or the cast fails.
            if (formatted instanceof TimeCellRenderer.Value) {
                TimeCellRenderer.Value holder = (TimeCellRenderer.Value) formatted;
                formatted = ((TimeCellRenderer) getColumn(column).getCellRenderer()).format(holder.getValue(), holder.getTotal());
            }
            if (formatted != null) {
                // Values are joined by three spaces. A null value, such as the allocation time,
                // adds neither text nor a gap.
                text.append(text.length() > 0 ? "   " : "").append(formatted);
            }
        }
        // The previous row's components are cleared before this row's are added.
        row.removeAll();
        row.add(node, BorderLayout.WEST);
        valuesLabel.setText(text.toString());
        row.add(valuesLabel, BorderLayout.CENTER);
        return row;
    }

    /** The row's values: the node, then its object's. */
    protected void collectValues(Object obj, JTree tree, ArrayList<Object> values) {
        // The node goes first, at index 0, so each value's index equals its column's index.
        values.add(obj);
        if (obj instanceof ObjectNode && ((ObjectNode) obj).getObject() != null) {
            collectObjectValues(((ObjectNode) obj).getObject(), values);
        }
    }

    /** An object's values: retained size, shallow size and allocation time (not kept: none). */
    protected void collectObjectValues(HeapObject object, ArrayList<Object> values) {
        values.add(object.getRetainedSize());
        values.add(object.getShallowSize());
        // The null keeps the allocation time at index 3, in line with its column. The loop then
        // draws nothing for it.
        values.add(null);
    }

    /** The node's icon in place of the node renderer's; null keeps that one. */
    protected Icon getIcon(Object obj) {
        // Only values that are not a BaseTreeNode, such as plain strings, get the blank icon.
        // DefaultNode keeps the node renderer's icon.
        return obj instanceof BaseTreeNode ? null : DefaultNodeRenderer.DEFAULT_ICON;
    }

    /** The value as the column shows it. */
    protected Object formatValue(JTree tree, Object obj, int columnIndex, Object value) {
        return value;
    }

    /** The view's column of the index. */
    protected TableColumn getColumn(int index) {
        return view.getColumnModel().getColumn(index);
    }

    /** Fills the column's value holder: the value against the current set's shallow size. */
    protected void applyTimeValue(TimeCellRenderer.Value holder, JTree tree, Object obj, long value) {
        holder.setValue(value);
        // The total is read on every call, so it follows whichever set is current.
        holder.setTotal(view.getHeapWalker().getCurrentSet().getShallowSize());
    }
}
