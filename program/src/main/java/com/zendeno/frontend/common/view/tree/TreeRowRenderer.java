package com.zendeno.frontend.common.view.tree;

import com.welneria.framework.gui.table.TreeTableColumnModel;
import com.zendeno.frontend.views.profiling.table.render.ValueBarRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders the row of a tree with columns. The row's node gives one value a column
 * ({@link #addRowValues}); the first column is the tree's own and is drawn by the tree's renderer
 * with the node's value ({@link #getNodeValue}), the others by their column's cell renderer at the
 * column's width. A {@link ValueBarRenderer} is set up for its row first ({@link #configureRenderer})
 * with the largest value of its column, the value of the tree's root row.
 */
public abstract class TreeRowRenderer extends JPanel implements TreeCellRenderer {
    private final TreeTableColumnModel columnModel;
    private final TreeCellRenderer treeCellRenderer;
    private final JTable table;
    /** The node of the row drawn. */
    protected Object rowValue;

    public TreeRowRenderer(TreeTableColumnModel columnModel, TreeCellRenderer treeCellRenderer) {
        this.columnModel = columnModel;
        this.treeCellRenderer = treeCellRenderer;
        // The table holds no rows; it shares the column model, so renderers get the real column
        // widths and a default renderer.
        this.table = new JTable(new DefaultTableModel(), columnModel);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setOpaque(false);
    }

    /** The table of the columns, handed to their cell renderers. */
    public JTable getTable() {
        return table;
    }

    /** Adds the values of the node's row, one a column. */
    protected abstract void addRowValues(Object node, JTree tree, ArrayList<Object> values);

    /** Sets the value bar renderer up for the row's node; the base leaves it as it is. */
    protected void configureRenderer(ValueBarRenderer renderer, JTree tree, Object value, long maxValue) {
    }

    /** The value the tree's renderer draws in the first column: the node's user object. */
    protected Object getNodeValue(DefaultMutableTreeNode node) {
        return node.getUserObject();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        // rowValue is set before addRowValues, so subclasses can read it there.
        rowValue = value;
        // One panel serves every row, so the last row's components are removed first.
        removeAll();
        ArrayList<Object> values = new ArrayList<>();
        addRowValues(value, tree, values);
        // A node that is not a DefaultMutableTreeNode is drawn as it is.
        Object nodeValue = value instanceof DefaultMutableTreeNode ? getNodeValue((DefaultMutableTreeNode) value) : value;
        add(treeCellRenderer.getTreeCellRendererComponent(tree, nodeValue, selected, expanded, leaf, row, hasFocus));
        ArrayList<Object> rootValues = null;
        // Column 0 is drawn by the tree's renderer; the loop stops at the fewer of columns and
        // values, so missing values leave their columns out.
        for (int i = 1; i < columnModel.getColumnCount() && i < values.size(); i++) {
            TableColumn column = columnModel.getColumn(i);
            // A column without its own renderer uses the table's default renderer for Object.
            TableCellRenderer renderer = column.getCellRenderer() != null ? column.getCellRenderer()
                    : table.getDefaultRenderer(Object.class);
            if (renderer instanceof ValueBarRenderer) {
                // The root's values are computed at most once per row, and only when a column
                // draws a value bar.
                if (rootValues == null) {
                    rootValues = new ArrayList<>();
                    // This is the model's root even where the tree hides it.
                    Object root = tree.getModel().getRoot();
                    if (root != null) {
                        addRowValues(root, tree, rootValues);
                    }
                }
                // With no root, a missing value or one that is not a Number, the maximum is 0.
                Object max = i < rootValues.size() ? rootValues.get(i) : null;
                configureRenderer((ValueBarRenderer) renderer, tree, value, max instanceof Number ? ((Number) max).longValue() : 0);
            }
            // Row and column are passed as table coordinates, though the table has no rows.
            Component cell = renderer.getTableCellRendererComponent(table, values.get(i), selected, hasFocus, row, i);
            // Width is the column's, height the cell's own, so the cells line up under the column
            // headers.
            Dimension size = new Dimension(column.getWidth(), cell.getPreferredSize().height);
            cell.setPreferredSize(size);
            cell.setMaximumSize(size);
            add(cell);
        }
        return this;
    }
}
