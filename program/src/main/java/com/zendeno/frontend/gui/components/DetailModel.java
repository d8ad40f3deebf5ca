package com.zendeno.frontend.gui.components;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.welneria.framework.gui.grid.HighlightableRenderer;
import com.zendeno.core.data.ThreadEntry;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.views.common.history.HistoryItem;
import com.zendeno.frontend.views.common.history.HistoryView;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

/**
 * The table model of a history view: a row a thread, with its label (styled text, see
 * {@link HistoryView#getRowLabel}) and its history (drawn by the view's
 * {@link com.zendeno.frontend.gui.components.graph.SummaryModel}). H is the kind of step the
 * view's history of states takes ({@link HistoryItem}).
 */
public abstract class DetailModel<H extends HistoryItem> extends SortableTableModel<ThreadEntry> {

    /**
     * Only a HistoryView can be the host, which getView's cast relies on.
     */
    protected DetailModel(HistoryView view) {
        super(view);
    }

    public HistoryView getView() {
        return (HistoryView) getHost();
    }

    /** The row was loaded again from its thread; the slot is the session's current time slot. */
    public void rowLoaded(Object thread, ThreadEntry row, int slot) {
    }

    @Override
    protected ThreadEntry computeRowValue(Object row) {
        // The view turns each row object into its ThreadEntry.
        return getView().toTableRow(row);
    }

    @Override
    protected void collectColumns(List<ColumnDefinition<ThreadEntry>> columns) {
        super.collectColumns(columns);
        columns.add(new ColumnDefinition<ThreadEntry>(getView().getLabelTitle()) {
            @Override
            public Object getValue(ThreadEntry row) {
                // The plain display name is the value; the renderer draws the view's styled label
                // in its place.
                return row.getDisplayName();
            }

            @Override
            protected HighlightableRenderer createRenderer() {
                return new LabelRenderer();
            }
        });
        columns.add(new ColumnDefinition<ThreadEntry>("History") {
            @Override
            public Object getValue(ThreadEntry row) {
                // The whole row is the value, for the summary model to draw.
                return row;
            }

            @Override
            protected HighlightableRenderer createRenderer() {
                // Every history cell is drawn by the view's one summary model.
                return getView().getSummaryModel();
            }

            @Override
            public boolean isSearchable() {
                // A drawn history has no text, so search leaves this column out.
                return false;
            }
        });
    }

    /** The row's label as the view styles it. */
    @SuppressWarnings("serial")
    private class LabelRenderer extends StyledLabel implements HighlightableRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Opaque, so the selection background is painted.
            setOpaque(true);
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            // The text comes from the row's object, not from the cell value, the display name.
            StyledLabelBuilder.setStyledText(this, getView().getRowLabel(getRowValue(row)));
            return this;
        }

        @Override
        public void setSearchHighlight(String text) {
        }
    }
}
