package com.zendeno.frontend.common.detail.graph;

import com.zendeno.config.views.options.GridLines;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.model.view.TimeSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;

/**
 * A histogram: the subclass sorts its values into {@link Range}s of equal width
 * ({@link #computeRanges}), each drawn as a bar as high as its count. Bars are drawn in the color
 * of the primary series; with the filter on ({@link #isFilterEnabled}) a line through the tops of
 * the bars shows the distribution in the color of the secondary series.
 */
@SuppressWarnings("serial")
public abstract class HistogramPanel<F extends DialogHost> extends ZoomState<F> {
    private static final Color[] SERIES_COLORS = {
        new Color(0x7f9fcf), new Color(0x4f7fbf), new Color(0xdf6f3f), new Color(0x6faf5f), new Color(0x9f6fbf)
    };
    /**
     * The margins leave room for the count labels on the left and for the value labels and the
     * axis label at the bottom.
     */
    private static final int LEFT = 60;
    private static final int RIGHT = 20;
    private static final int TOP = 20;
    private static final int BOTTOM = 40;

    /** Values from start (inclusive) to end (exclusive), and how many there are. */
    public static class Range {
        private final long start;
        private final long end;
        /**
         * The count is filled in by the subclass in computeRanges and read when drawing, in tool
         * tips and in exports.
         */
        public int count;

        public Range(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }

    private final List<Range> ranges = new ArrayList<Range>();
    private int barWidth = 20;
    private Canvas canvas;
    private JScrollPane scrollPane;

    protected HistogramPanel(GraphView<F> owner) {
        super(owner);
    }

    // ---- what the subclass gives ----

    protected abstract String getXAxisLabel();

    protected abstract String getYAxisLabel();

    /** The name of a bar's count in its tool tip. */
    protected abstract String getCountLabel();

    public abstract int getSeriesCount();

    protected abstract int getPrimaryIndex();

    protected abstract int getSecondaryIndex();

    /** Whether the bars of adjacent ranges touch. */
    public abstract boolean isStacked();

    protected abstract boolean isFilterEnabled();

    /** Whether the bars are too narrow for their counts to be written on them. */
    protected abstract boolean isNarrow();

    /**
     * Adds the ranges at the current {@link #getScale() scale}, in ascending order, and returns the
     * width of one range in pixels.
     */
    protected abstract int computeRanges(List<Range> ranges);

    /** The panel of the graph as it is shown; the subclass may put it into another. */
    protected JPanel wrapGraphPanel(JPanel panel) {
        return panel;
    }

    /** Fills the bar above the graph. */
    protected void layoutToolbar(Box box) {
    }

    // ---- building and drawing ----

    /** Builds the graph; subclasses call it once their fields are set. */
    protected void initGraph() {
        canvas = new Canvas();
        ToolTipManager.sharedInstance().registerComponent(canvas);
        scrollPane = new JScrollPane(wrapGraphPanel(canvas));
        scrollPane.setBorder(null);
        Box box = Box.createHorizontalBox();
        layoutToolbar(box);
        add(box, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    protected int getDrawingWidth() {
        // Before initGraph there is no scroll pane, so the panel's own width is used. With a 500
        // px viewport the drawing width is 420.
        int width = scrollPane == null ? getWidth() : scrollPane.getViewport().getWidth();
        return width - LEFT - RIGHT;
    }

    @Override
    public void updateGraph() {
        ranges.clear();
        // The ranges are rebuilt on every update, so there are never any left over from an earlier
        // scale.
        barWidth = computeRanges(ranges);
        if (canvas != null) {
            // With a range of 0 to 1000 at scale 1.25 the width is 800 + 80 = 880 px. The canvas
            // is never narrower than the viewport, so it always fills it.
            int width = (int) ((getRangeEnd() - getRangeStart()) / getScale()) + LEFT + RIGHT;
            canvas.setPreferredSize(new Dimension(Math.max(width, getDrawingWidth() + LEFT + RIGHT), 100));
            canvas.revalidate();
            canvas.repaint();
        }
    }

    /** The width of a bar in pixels, as the last {@link #computeRanges} gave it. */
    protected int getBarWidth() {
        return barWidth;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    protected Color getSeriesColor(int index) {
        // With 3 series, index 4 takes color 1. getSeriesCount must be at least 1, since 0 makes
        // the modulo throw ArithmeticException.
        return SERIES_COLORS[index % Math.min(getSeriesCount(), SERIES_COLORS.length)];
    }

    /** The text of a value on the x axis. */
    protected String formatValue(long value) {
        return String.valueOf(value);
    }

    /** The range and count of the row for an export; false after the last range. */
    public boolean exportRow(int rowIndex, List<String> rowValues) {
        if (rowIndex >= ranges.size()) {
            return false;
        }
        Range range = ranges.get(rowIndex);
        rowValues.add(formatValue(range.getStart()) + " - " + formatValue(range.getEnd()));
        rowValues.add(String.valueOf(range.count));
        return true;
    }

    private int getMaxCount() {
        int max = 0;
        for (Range range : ranges) {
            max = Math.max(max, range.count);
        }
        return max;
    }

    private int toX(long value) {
        // The pixel is truncated, so adjacent ranges share their boundary x.
        return LEFT + (int) ((value - getRangeStart()) / getScale());
    }

    private Range rangeAt(int x) {
        for (Range range : ranges) {
            // The pixel span is half-open, so a boundary pixel belongs to the right-hand range. A
            // pixel in no range gives no tool tip.
            if (x >= toX(range.getStart()) && x < toX(range.getEnd())) {
                return range;
            }
        }
        return null;
    }

    private class Canvas extends JPanel {
        Canvas() {
            setBackground(Color.WHITE);
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            Range range = rangeAt(event.getX());
            if (range == null) {
                return null;
            }
            return "<html>" + getXAxisLabel() + ": " + formatValue(range.getStart()) + " - " + formatValue(range.getEnd())
                    + "<br>" + getCountLabel() + ": " + range.count + "</html>";
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            Graphics2D g = (Graphics2D) graphics;
            FontMetrics metrics = g.getFontMetrics();
            int bottom = getHeight() - BOTTOM;
            // The height and the maximum are at least 1, so the divisions below never divide by
            // zero. With all counts 0, every bar has height 0.
            int height = Math.max(1, bottom - TOP);
            int maxCount = Math.max(1, getMaxCount());

            TimeSettings settings = getOwner().getGraphFilter();
            GridLines grid = settings == null ? GridLines.MAJOR : settings.getGridMode();
            // ALL draws 10 lines with every other one lighter and labels only the even ones, so
            // the labels match those of MAJOR.
            int steps = grid == GridLines.ALL ? 10 : 5;
            for (int i = 0; i <= steps; i++) {
                int y = bottom - height * i / steps;
                if (grid != GridLines.NONE) {
                    g.setColor(i % 2 == 0 || grid != GridLines.ALL ? Color.LIGHT_GRAY : new Color(0xeeeeee));
                    g.drawLine(LEFT, y, getWidth() - RIGHT, y);
                }
                if (grid != GridLines.ALL || i % 2 == 0) {
                    // The long cast keeps the product from overflowing. With a maximum of 37, step
                    // 2 of 5 is labelled 14.
                    String label = String.valueOf((long) maxCount * i / steps);
                    g.setColor(Color.DARK_GRAY);
                    g.drawString(label, LEFT - 4 - metrics.stringWidth(label), y + metrics.getAscent() / 2);
                }
            }

            int gap = isStacked() ? 0 : 1;
            int previousX = -1, previousY = -1;
            for (Range range : ranges) {
                int x1 = toX(range.getStart());
                int x2 = toX(range.getEnd());
                // With a height of 200, a count of 15 and a maximum of 60, the bar is 50 px high.
                // The long cast guards against overflow of height times count.
                int barHeight = (int) ((long) height * range.count / maxCount);
                g.setColor(getSeriesColor(getPrimaryIndex()));
                // Bars that are not stacked leave a 1 px gap on their left, and every bar is at
                // least 1 px wide.
                g.fillRect(x1 + gap, bottom - barHeight, Math.max(1, x2 - x1 - gap), barHeight);
                if (!isNarrow() && range.count > 0) {
                    String count = String.valueOf(range.count);
                    g.setColor(Color.DARK_GRAY);
                    g.drawString(count, (x1 + x2 - metrics.stringWidth(count)) / 2, bottom - barHeight - 2);
                }
                if (isFilterEnabled()) {
                    int x = (x1 + x2) / 2;
                    int y = bottom - barHeight;
                    // The line starts at the second range. previousX is only tracked while the
                    // filter is on.
                    if (previousX >= 0) {
                        g.setColor(getSeriesColor(getSecondaryIndex()));
                        g.drawLine(previousX, previousY, x, y);
                    }
                    previousX = x;
                    previousY = y;
                }
                g.setColor(Color.DARK_GRAY);
                g.drawLine(x1, bottom, x1, bottom + 3);
                if (!isNarrow()) {
                    String label = formatValue(range.getStart());
                    // The label is centered on the tick at the range start.
                    g.drawString(label, x1 - metrics.stringWidth(label) / 2, bottom + 3 + metrics.getAscent());
                }
            }

            g.setColor(Color.DARK_GRAY);
            g.drawLine(LEFT, bottom, getWidth() - RIGHT, bottom);
            g.drawLine(LEFT, TOP, LEFT, bottom);
            String xLabel = getXAxisLabel();
            g.drawString(xLabel, LEFT + (getWidth() - LEFT - RIGHT - metrics.stringWidth(xLabel)) / 2, getHeight() - 4);
            g.drawString(getYAxisLabel(), 4, TOP - 6);
        }
    }
}
