package com.zendeno.frontend.ui.base.tree;

import com.welneria.framework.gui.tree.TreeComponent;
import com.zendeno.common.viewdata.payload.ViewDataPayload;
import com.zendeno.frontend.ui.detail.metric.MetricType;

import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * The tree of a tree view shown as a tree table: the tree, whose renderer draws each row with its
 * values, the kind of value of its value column ({@link #getColumnSupport()}) and the payload of the
 * view's data, whose values the rows show.
 */
@SuppressWarnings("serial")
public class TreeTableView extends TreeComponent {

    /** What the value column of the tree table shows. */
    public static class ColumnSupport {
        private MetricType mode = MetricType.TIME;

        public MetricType getMode() {
            return mode;
        }

        public void setMode(MetricType mode) {
            this.mode = mode;
        }
    }

    private final ColumnSupport columnSupport = new ColumnSupport();
    private ViewDataPayload payload;

    public TreeTableView(TreeModel model) {
        super(model);
    }

    /** The renderer of the tree column. */
    public TreeCellRenderer getTreeRenderer() {
        return getCellRenderer();
    }

    public ColumnSupport getColumnSupport() {
        return columnSupport;
    }

    public ViewDataPayload getPayload() {
        return payload;
    }

    /** The payload of the view's data: the rows are drawn again with its values. */
    public void setPayload(ViewDataPayload payload) {
        this.payload = payload;
        repaint();
    }
}
