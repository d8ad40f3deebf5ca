/*
 * Builds the per-column values of one call-tree row for the tree table and sets the length of its
 * value bar. addRowValues fills the values list in column order: the label, then the scaled value
 * and, only with an extra column, the average (both only when the view shows a value column), then
 * the invocation count and a text cell. getCountRenderer relies on that layout by reading the
 * renderer at column index 3. Subclasses can override the protected hooks to change the average
 * flag, the average, the count, the text and the bar length.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.table.TreeTableColumnModel;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.common.view.TreeLabel;
import com.zendeno.frontend.common.view.tree.TreeRowRenderer;
import com.zendeno.frontend.views.profiling.table.render.ValueBarRenderer;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class CallTreeRowRenderer extends TreeRowRenderer {
    private AbstractCallTreeView view;

    public CallTreeRowRenderer(AbstractCallTreeView view, TreeTableColumnModel columnModel, TreeCellRenderer treeCellRenderer) {
        super(columnModel, treeCellRenderer);
        this.view = view;
    }

    public AbstractCallTreeView getView() {
        return view;
    }

    /**
     * Returns the renderer of column 3 cast to NumericValueFormat when the view has an extra
     * column, and null otherwise; the cast requires that column's renderer to be of that type.
     */
    public NumericValueFormat getCountRenderer() {
        if (view.hasExtraColumn()) {
            return (NumericValueFormat)getTable().getColumnModel().getColumn(3).getCellRenderer();
        } else {
            return null;
        }
    }

    @Override
    protected void addRowValues(Object node, JTree ttv, ArrayList<Object> values) {
        CallTreeNode ctn = (CallTreeNode)node;

        // The frame is initialized before the label is read, so getLabel works on the initialized
        // node.
        ctn.initializeFrame();
        values.add(TreeLabel.create(ctn.getLabel(),
                isAverageColumnShown()));
        if (view.showsValueColumn()) {
            // The raw value is divided by the model's scale factor with integer division; e.g.
            // 5000 with a factor of 1000 shows 5, and 999 shows 0.
            values.add(Long.valueOf(ctn.getData().getValue() / ((CallTreeModel)ttv.getModel()).getScaleFactor()));
            if (view.hasExtraColumn()) {
                values.add(averageOf(ctn));
            }
        }
        values.add(countOf(ctn));
        values.add(textOf(ctn.getData()));
    }

    protected boolean isAverageColumnShown() {
        return false;
    }

    protected Object averageOf(CallTreeNode node) {
        int count = node.getData().getInvocationCount();
        long value = node.getData().getValue();
        // A zero count returns the value itself instead of dividing by zero; e.g. a value of 900
        // with a count of 3 gives 300.
        return count == 0 ? value : value / count;
    }

    protected Object countOf(CallTreeNode node) {
        return node.getData().getInvocationCount();
    }

    protected String textOf(ProfileTreeData data) {
        return "";
    }

    protected long numberOf(ProfileTreeData data) {
        return 0;
    }

    @Override
    protected void configureRenderer(ValueBarRenderer renderer, JTree ttv, Object value,
                                    long maxValue) {
        super.configureRenderer(renderer, ttv, value, maxValue);
        // The bar length is numberOf divided by the model's scale factor, then truncated to int;
        // numberOf returns 0 in this class.
        renderer.setBarLength((int)(numberOf(((CallTreeNode)value).getData()) /
                ((CallTreeModel)ttv.getModel()).getScaleFactor()));
    }

    @Override
    protected Object getNodeValue(DefaultMutableTreeNode ttnode) {
        // Returns the inherited rowValue field and does not read ttnode.
        return rowValue;
    }
}
