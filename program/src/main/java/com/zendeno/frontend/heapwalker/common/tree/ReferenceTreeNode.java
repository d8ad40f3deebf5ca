package com.zendeno.frontend.heapwalker.common.tree;

import com.welneria.framework.gui.quicksearch.SearchCellRenderer;
import com.zendeno.core.model.ObjectSizeInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.views.common.renderers.TimeCellRenderer;

import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The table model of a reference table: each row value is an {@link ObjectSizeInfo} (a reference
 * with the number and shallow size of the objects reached through it). The columns are the
 * subclass's tree column, the object count with its share of the base total, and the shallow
 * size. The base total is the model's own total unless a root model is set or a subclass measures
 * against another total. The tree column draws with one label ({@link #getRendererComponent()}),
 * whose icon the rows set as their value is read.
 */
public abstract class ReferenceTreeNode extends SortableTableModel<ObjectSizeInfo> {

    /**
     * One label for all rows of the tree column: a row sets its icon when its value is read, so
     * the label holds the state of the last row read.
     */
    private final DefaultTableCellRenderer rendererComponent = new SearchCellRenderer();
    private ReferenceTreeNode rootModel;

    public ReferenceTreeNode(TableHost tableHost) {
        super(tableHost);
    }

    /** The column that shows the reference itself. */
    protected abstract ColumnDefinition<ObjectSizeInfo> createTreeColumn();

    /** The name of the object count column. */
    protected abstract String getCountColumnName();

    @Override
    protected void collectColumns(List<ColumnDefinition<ObjectSizeInfo>> columns) {
        // Column order: the base class's columns, then the tree, count and size columns.
        super.collectColumns(columns);
        columns.add(createTreeColumn());
        columns.add(new CountColumn());
        columns.add(new SizeColumn());
    }

    public TableHost getTableHost() {
        return getHost();
    }

    /** The main panel of the window the table is in. */
    public MainPanel getMainPanel() {
        return ((FrontendWindow) getTableHost().getFrontend()).getMainPanel();
    }

    /** The label the tree column draws with; a row sets its icon when its value is read. */
    public DefaultTableCellRenderer getRendererComponent() {
        return rendererComponent;
    }

    /** Whether the rows are shown as a tree; a plain table otherwise. */
    public boolean isTreeModel() {
        // A plain table by default; subclasses that show a tree override this, isFlat and isLeaf
        // together.
        return false;
    }

    @Override
    protected boolean isTreeMode() {
        return isTreeModel();
    }

    /** Whether the rows have no children. */
    public boolean isFlat() {
        return true;
    }

    /** Whether the row of this value can't be expanded. */
    protected boolean isLeaf(ObjectSizeInfo value) {
        return true;
    }

    /** The model whose total the shares of this model's counts are measured against. */
    public void setRootModel(ReferenceTreeNode rootModel) {
        this.rootModel = rootModel;
    }

    /** The number of objects of all rows of the model. */
    public long getTotal() {
        long total = 0;
        // Rows that are not ObjectSizeInfo count nothing; with no rows the total is 0.
        for (Object row : sourceRows) {
            if (row instanceof ObjectSizeInfo) {
                total += ((ObjectSizeInfo) row).getInstanceCount();
            }
        }
        return total;
    }

    /** The total that a row's count is a share of, given the model's own total. */
    protected long getBaseTotal(long total) {
        // A root model's total wins, so that the shares of a child model are measured against the
        // root. Example: a row of 30 objects in a model of 60, under a root of 200, shows 15%, not
        // 50%.
        return rootModel != null ? rootModel.getTotal() : total;
    }

    private class CountColumn extends ColumnDefinition<ObjectSizeInfo> {

        private final TimeCellRenderer renderer = new TimeCellRenderer(MetricType.COUNT);

        private CountColumn() {
            super(getCountColumnName());
            // The percentage and the bar are drawn against the total that getValue sets.
            renderer.setPercentageVisible(true);
            renderer.setBarVisible(true);
        }

        @Override
        public Object getValue(ObjectSizeInfo row) {
            TimeCellRenderer.Value value = new TimeCellRenderer.Value();
            value.setValue(row.getInstanceCount());
            // The total is summed again for every value read, which is one pass over all rows.
            value.setTotal(getBaseTotal(getTotal()));
            return value;
        }

        @Override
        public int compare(ObjectSizeInfo value1, ObjectSizeInfo value2) {
            // Nulls sort first, and two nulls are equal.
            if (value1 == null || value2 == null) {
                return value1 == value2 ? 0 : value1 == null ? -1 : 1;
            }
            return Long.compare(value1.getInstanceCount(), value2.getInstanceCount());
        }

        @Override
        protected ColumnSortType valueType() {
            return ColumnSortType.INTEGER_NUMBER;
        }

        @Override
        public TableCellRenderer getRenderer() {
            return renderer;
        }
    }

    /**
     * Static, because sizes are shown without a share and need nothing from the model.
     */
    private static class SizeColumn extends ColumnDefinition<ObjectSizeInfo> {

        private final TimeCellRenderer renderer = new TimeCellRenderer(MetricType.SIZE);

        private SizeColumn() {
            super("Shallow size");
        }

        @Override
        public Object getValue(ObjectSizeInfo row) {
            return row.getShallowSize();
        }

        @Override
        protected ColumnSortType valueType() {
            return ColumnSortType.INTEGER_NUMBER;
        }

        @Override
        public TableCellRenderer getRenderer() {
            return renderer;
        }
    }
}
