package com.zendeno.frontend.views.threads.columns;

import com.welneria.framework.gui.grid.HighlightableRenderer;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.ThreadState;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.threads.ThreadMonitorView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * The states the thread was recorded in, one bar a sample in the state's color, the latest on the
 * right. Sorted by the share of samples in which the thread was runnable, the busiest first.
 */
public class HistoryColumn extends ThreadColumn {

    public HistoryColumn(ThreadMonitorView view) {
        super("History", view);
    }

    @Override
    public Object getValue(ThreadInfo thread) {
        return thread.getStateBytes();
    }

    @Override
    public int compare(ThreadInfo thread1, ThreadInfo thread2) {
        // A column made unsortable treats all rows as equal, so the existing order stays.
        if (!isSortable()) {
            return 0;
        }
        return Double.compare(getRunnableShare(thread1.getStateBytes()), getRunnableShare(thread2.getStateBytes()));
    }

    static double getRunnableShare(byte[] states) {
        // Null or no samples count as a share of 0, the same as never runnable.
        if (states == null || states.length == 0) {
            return 0;
        }
        int runnable = 0;
        for (byte state : states) {
            if (ThreadState.fromCode(state) == ThreadState.RUNNABLE) {
                runnable++;
            }
        }
        // Example: 3 runnable samples out of 4 give 0.75.
        return (double) runnable / states.length;
    }

    @Override
    protected ColumnSortType getType() {
        return ColumnSortType.CUSTOM;
    }

    @Override
    public boolean isSearchable() {
        // The value is raw state bytes, with no text to match.
        return false;
    }

    @Override
    protected HighlightableRenderer createRenderer() {
        return new HistoryRenderer();
    }

    /** Draws the samples that fit, the latest at the right edge, each 2 pixels wide. */
    private static class HistoryRenderer extends JComponent implements HighlightableRenderer {
        /**
         * One renderer instance paints every cell, so these fields are overwritten on each call.
         */
        private static final int BAR_WIDTH = 2;
        private byte[] states;
        private Color background;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Anything other than a byte array leaves the cell with only its background.
            states = value instanceof byte[] ? (byte[]) value : null;
            background = isSelected ? table.getSelectionBackground() : table.getBackground();
            return this;
        }

        @Override
        public void setSearchHighlight(String text) {
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(background);
            // The background is filled first, so a cell with no states still clears what the
            // previous cell drew.
            g.fillRect(0, 0, getWidth(), getHeight());
            if (states == null) {
                return;
            }
            int x = getWidth() - BAR_WIDTH;
            // Walks from the latest sample leftward and stops once a bar would lie wholly left of
            // the edge. At width 100, the 50 latest samples are drawn, from x=98 down to x=0.
            for (int i = states.length - 1; i >= 0 && x > -BAR_WIDTH; i--, x -= BAR_WIDTH) {
                ThreadState state = ThreadState.fromCode(states[i]);
                // A code that maps to no state leaves a gap of background.
                if (state != null) {
                    g.setColor(state.getColor());
                    // The bar is inset 2 pixels at the top and bottom.
                    g.fillRect(x, 2, BAR_WIDTH, getHeight() - 4);
                }
            }
        }
    }
}
