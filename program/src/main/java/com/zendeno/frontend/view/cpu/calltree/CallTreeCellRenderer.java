package com.zendeno.frontend.view.cpu.calltree;

import com.jidesoft.grid.Expandable;
import com.welneria.framework.gui.CompositeIcon;
import com.welneria.framework.gui.treetable.TreeTableCellRenderer;
import com.welneria.framework.gui.treetable.TreeTableModel;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.view.cpu.bars.BarValues;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * The renderer of the tree column of a call tree view's tree table: a row's node is drawn by the
 * view's tree renderer (the delegate), indented behind the expand handle, with the node's size bar
 * ({@link #getValueObject}: the bar the tree renderer draws as a node's icon) and icon
 * ({@link #getValueIcon}) in front of its text. Where no rows below the top level can be shown
 * ({@link #isBacktraceAvailable()}), the rows get no handle.
 */
public class CallTreeCellRenderer extends TreeTableCellRenderer {
    private final AbstractCallTreeView view;
    private final TreeTableModel model;
    private final TreeCellRenderer delegate;
    /** The tree the delegate draws for; the table's rows are not in it. */
    private final JTree tree = new JTree((TreeModel) null);
    /** The icon the delegate gave the node being drawn: the view's size bar of the node. */
    private Icon barIcon;
    private final CompositeIcon icons = new CompositeIcon();

    public CallTreeCellRenderer(AbstractCallTreeView view, TreeTableModel model, TreeCellRenderer delegate) {
        this.view = view;
        this.model = model;
        this.delegate = delegate;
        // renderNode draws each cell; the column index is not passed on.
        setActualCellRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                           boolean focused, int row, int column) {
                return renderNode(table, value, selected, focused, row);
            }
        });
    }

    public AbstractCallTreeView getView() {
        return view;
    }

    /** The icon in front of the node's text: the node's icon ({@link #getIcon}), {@link CellValues#NONE} for none. */
    protected Object getValueIcon(CallTreeNode node) {
        Icon icon = getIcon(node);
        return icon == null ? CellValues.NONE : icon;
    }

    /** The node's size bar (an icon), {@link BarValues#NONE} for none. */
    protected Object getValueObject(CallTreeNode node) {
        // Reads barIcon, which renderNode sets just before this call; outside a render it holds
        // the last node's bar.
        return barIcon == null ? BarValues.NONE : barIcon;
    }

    /** The icon of a row's object: the view's icon of a call tree node, else none. */
    protected Icon getIcon(Object object) {
        return object instanceof CallTreeNode ? view.getNodeIcon((CallTreeNode) object) : null;
    }

    /** Whether rows below the top level (backtraces) can be shown, so that rows can be expanded. */
    protected boolean isBacktraceAvailable() {
        return true;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
                                                   int row, int column) {
        // Bypasses the superclass, so rows get no expand handle.
        if (!isBacktraceAvailable()) {
            return getActualCellRenderer().getTableCellRendererComponent(table, value, selected, focused, row, column);
        }
        return super.getTableCellRendererComponent(table, value, selected, focused, row, column);
    }

    private Component renderNode(JTable table, Object value, boolean selected, boolean focused, int row) {
        Object rowObject = model.getRowAt(row);
        // Takes the value if it is a node itself, else the row's node: a String value on a node
        // row draws that row's node.
        Object node = value instanceof CallTreeNode || !(rowObject instanceof CallTreeNode) ? value : rowObject;
        // The expanded state comes from the row object, not from the value.
        boolean expanded = rowObject instanceof Expandable && ((Expandable) rowObject).isExpanded();
        boolean leaf = node instanceof CallTreeNode && ((CallTreeNode) node).isLeaf();
        // The delegate lays out its text with the tree's font, so the tree must carry the table's
        // font.
        tree.setFont(table.getFont());
        Component c = delegate.getTreeCellRendererComponent(tree, node, selected, expanded, leaf, row, focused);
        // Other values or components are returned just as the delegate made them.
        if (node instanceof CallTreeNode && c instanceof JLabel) {
            CallTreeNode callTreeNode = (CallTreeNode) node;
            Icon given = ((JLabel) c).getIcon();
            // A tree renderer that keeps the icon of the row before hands back this renderer's own.
            barIcon = given == icons ? null : given;
            // The composite is shared by all rows, so it is emptied for each node and then holds
            // only this node's icons.
            icons.getIcons().clear();
            // barIcon must be set above first, because getValueObject reads it.
            Object barValue = getValueObject(callTreeNode);
            // The bar is added first, so it sits left of the node icon.
            if (barValue != BarValues.NONE && barValue instanceof Icon) {
                icons.getIcons().add((Icon) barValue);
            }
            Object iconValue = getValueIcon(callTreeNode);
            if (iconValue != CellValues.NONE && iconValue instanceof Icon) {
                icons.getIcons().add((Icon) iconValue);
            }
            ((JLabel) c).setIcon(icons.getIcons().isEmpty() ? null : icons);
        }
        return c;
    }
}
