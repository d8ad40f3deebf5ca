/*
 * Table column that shows the retained size of each object group row. getValue returns the row
 * itself so the renderer can read the whole group. Sorting is CUSTOM and goes through compare,
 * which orders by retained size. The renderer right-aligns the text, leaves null rows and class
 * groups blank, marks inexact multi-instance totals as lower bounds, and formats bytes in the
 * table's size unit.
 */
package com.zendeno.frontend.heapwalker.inspection.column;

import com.welneria.framework.gui.CellRenderers;
import com.welneria.framework.gui.renderer.CellRenderer;
import com.google.common.primitives.Longs;
import com.zendeno.core.model.ClassGroups;
import com.zendeno.core.model.ObjectGroup;
import com.zendeno.core.model.TableRow;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.views.heapwalker.sets.objects.ObjectTable;
import com.zendeno.frontend.views.shared.table.columns.AbstractColumn;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class RetainedSizeColumn extends AbstractColumn {
    public RetainedSizeColumn(ObjectTable table) {
        super("Retained Size", table);
    }

    @Override
    public Object getValue(TableRow row) {
        // The row itself is the cell value, and the renderer casts it back to ObjectGroup.
        return row;
    }

    @Override
    protected ColumnSortType getFilterType() {
        return ColumnSortType.CUSTOM;
    }

    @Override
    protected CellRenderer createRenderer() {
        return new RetainedSizeRenderer();
    }

    @Override
    protected int getPreferredWidth() {
        return 140;
    }

    @Override
    public int compare(TableRow o1, TableRow o2) {
        // Every row is cast to ObjectGroup, and Longs.compare orders the sizes without the
        // overflow risk of subtracting two longs.
        return Longs.compare(((ObjectGroup)o1).getRetainedSize(), ((ObjectGroup)o2).getRetainedSize());
    }

    private class RetainedSizeRenderer extends CellRenderers.StyledCellRenderer {
        private RetainedSizeRenderer() {
            super(SwingConstants.RIGHT, false, true);
        }

        @Override
        protected void customizeStyledLabel(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
            ObjectGroup objectGroup = (ObjectGroup)value;
            // Class groups and null rows get an empty string instead of a size.
            if (objectGroup == null || objectGroup instanceof ClassGroups.ClassGroup) {
                super.customizeStyledLabel(table, "", selected, hasFocus, row, column);
                return;
            }

            StringBuilder buf = new StringBuilder();
            // A single instance is always shown plainly; a group of five with an inexact total is
            // shown with a leading "≥ " before the size.
            if (objectGroup.getInstanceCount() > 1 && !objectGroup.isExact()) {
                buf.append("\u2265 ");
            }
            // Uses the owning table's current size unit, so the text follows any change to that
            // unit on the next repaint.
            TimeFormat.append(buf, objectGroup.getRetainedSize(), MetricType.SIZE, getTable().getSizeUnit());

            super.customizeStyledLabel(table, buf.toString(), selected, hasFocus, row, column);
        }
    }
}
