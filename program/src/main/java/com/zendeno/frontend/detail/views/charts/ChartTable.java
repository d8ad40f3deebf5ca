package com.zendeno.frontend.detail.views.charts;

import com.zendeno.common.config.charts.ChartType;
import com.zendeno.config.views.options.GraphType;
import com.zendeno.core.data.DataSeries;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.ui.detail.timeline.BookmarkSupport;
import com.zendeno.frontend.view.detail.timeline.ZoomState;
import com.zendeno.frontend.views.ViewStyle;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.session.settings.ViewSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The chart of a {@link ChartView}: the series of the view's result (or feed) drawn over time on the view's
 * time axis (its {@link ChartView#getZoomState() zoom}), the total too while the view shows it,
 * the bookmarks as vertical lines, a legend with the series' names (and, where
 * {@link #showsTotals()}, their sums) unless the view is compact, and the values at the pointed
 * time as tool tip. The subclass calls {@link #initTable()} once its own state is set.
 * <p>
 * A chart that {@link #isStackable() stacks} draws the series of a view in stacked mode (or with
 * the area graph type) as areas on top of each other. A chart that is not
 * {@link #isScrollable() scrollable}, or whose view's time settings scale to fit, fits the recorded
 * time, up to its {@link #getTimeBase() time base}, into its width. The value axis is as wide as its labels need,
 * and at least as wide as the {@link #setVerticalRange vertical range} other charts passed on, so
 * that charts shown in turn in one place line up; a change of its width is told to the view
 * ({@link ChartView#verticalRangeChanged()}).
 *
 * @param <W> the window of the view
 */
public class ChartTable<W extends DialogHost> extends JPanel
        implements com.zendeno.frontend.detail.views.charts.ZoomState {

    /**
     * Series colours in order, reused cyclically (index i % 6), so the seventh series takes the
     * first colour again.
     */
    private static final Color[] COLORS = {new Color(0, 90, 200), new Color(220, 100, 0), new Color(0, 150, 60),
            new Color(180, 0, 120), new Color(120, 80, 0), new Color(0, 150, 170)};
    private static final Color TOTAL_COLOR = Color.DARK_GRAY;
    /**
     * Least width of the value axis in pixels, and also its starting width.
     */
    private static final int LEFT = 60;
    /**
     * The strip above the plot holds the legend (y 6 to 16), and the strip below holds the time
     * label.
     */
    private static final int TOP = 24;
    private static final int BOTTOM = 20;

    private final ChartView view;
    private int axisWidth = LEFT;
    /**
     * Width passed on by another chart; paintComponent never makes the axis narrower than this.
     */
    private int minAxisWidth;

    public ChartTable(ChartView view) {
        this.view = view;
    }

    public ChartView getView() {
        return view;
    }

    /** The window of the chart's view. */
    @SuppressWarnings("unchecked")
    public W getFrontendWindow() {
        return (W) view.getFrontendWindow();
    }

    /** Whether the chart can be scrolled along its time axis; else it fits the recorded time to its width. */
    protected boolean isScrollable() {
        return true;
    }

    /** Whether the chart draws the series of a view in stacked mode as stacked areas. */
    protected boolean isStackable() {
        return false;
    }

    /** The time the time axis reaches at least (e.g. the session's current time), 0 for the data's end. */
    public int getTimeBase() {
        return 0;
    }

    /** The width of the value axis in pixels. */
    public int getVerticalRange() {
        return axisWidth;
    }

    /** Makes the value axis at least this wide, as another chart's is. */
    public void setVerticalRange(int verticalRange) {
        minAxisWidth = verticalRange;
        // Only widening is applied at once. A narrower range only lowers the minimum, and the
        // width is computed again at the next paint.
        if (verticalRange > axisWidth) {
            setAxisWidth(verticalRange);
        }
    }

    private void setAxisWidth(int width) {
        axisWidth = width;
        // Kept equal to the axis width, as in initTable, so that time-to-pixel conversions start
        // at the axis.
        view.getZoomState().setPixelOrigin(width);
        repaint();
        // told after painting, as the view may pass the range on to other charts
        SwingUtilities.invokeLater(view::verticalRangeChanged);
    }

    /** The series were replaced (e.g. by a loaded snapshot's): draw them again. */
    public void reloadData() {
        dataChanged();
    }

    /** The chart's view was brought to front. */
    public void onActivated() {
        dataChanged();
    }

    /** Sets the chart up: its look, and redrawing when the view's axis changes. */
    protected void initTable() {
        setBackground(Color.WHITE);
        setOpaque(true);
        // A non-null tool tip registers the chart with Swing's tool tip manager, so
        // getToolTipText(MouseEvent) is asked. Its text comes from there.
        setToolTipText("");
        view.getZoomState().setPixelOrigin(axisWidth);
        // Any change of the axis, such as zoom or offset, repaints the chart.
        view.getZoomState().addChangeListener(e -> repaint());
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void dataChanged() {
        // the series tell the chart of new data (fireDataChanged), each listener added once
        for (DataSeries series : view.getShownSeries()) {
            // Series are never removed from the list, so a series seen once stays listened to,
            // even after it is no longer shown.
            if (!listened.contains(series)) {
                listened.add(series);
                series.addListener(source -> repaint());
            }
        }
        repaint();
    }

    private final List<DataSeries> listened = new ArrayList<>();

    /** Whether the legend gives the sum of each series over the recorded time. */
    protected boolean showsTotals() {
        return true;
    }

    /** Whether the values are drawn as a percentage of the largest shown value. */
    protected boolean isPercentageMode() {
        return false;
    }

    /** How the series are drawn: the ordinal of a {@link ChartType}, by default the view's. */
    public int getDisplayMode() {
        return view.getChartType().ordinal();
    }

    /**
     * Area graph type on a stackable chart; getGraphType gives AREA in stacked mode unless another
     * type was set.
     */
    private boolean isStacked() {
        return isStackable() && view.getGraphType() == GraphType.AREA;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        List<DataSeries> series = view.getShownSeries();
        // Without series nothing is drawn, not even the axes.
        if (series.isEmpty()) {
            return;
        }
        // A copy of the graphics, so that the hints and strokes set below do not reach other
        // painting; it is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = getWidth();
        // Plot height between the legend strip and the time label.
        int height = getHeight() - TOP - BOTTOM;
        ZoomState zoom = view.getZoomState();
        DataSeries totalSeries = view.getTotalSeries();
        boolean stacked = isStacked();
        // getShownSeries returns a new list here (the immutable empty one returned earlier), so
        // removing from it leaves the view unchanged.
        if (stacked) {
            // the areas of the series reach up to their sum, which the total would only repeat
            series.remove(totalSeries);
        }

        // Starts at 1, so the scale never divides by zero, even when all values are 0.
        long max = 1;
        long stackedMax = 0;
        // The time axis reaches at least the time base, and at least the last sample of any
        // series.
        int lastTime = getTimeBase();
        for (DataSeries s : series) {
            max = Math.max(max, s.getMaxValue());
            // Sum of the series' maxima, an upper bound of the stacked height. For example, maxima
            // 30 and 50 give 80, though the stack may peak lower.
            stackedMax += s.getMaxValue();
            if (s.getSampleCount() > 0) {
                lastTime = Math.max(lastTime, s.getTime(s.getSampleCount() - 1));
            }
        }
        if (stacked) {
            // Stacked scale: the total's maximum (or the largest single series if that is
            // greater), else the sum of the maxima when there is no total. The minimum is 1.
            max = Math.max(1, totalSeries != null ? Math.max(totalSeries.getMaxValue(), max) : stackedMax);
        }
        String maxLabel = isPercentageMode() ? "100 %" : String.valueOf(max);
        // At least LEFT, at least the label plus a 12-pixel margin, and at least the range other
        // charts passed on. For example, a label 70 wide gives 82.
        int neededWidth = Math.max(Math.max(LEFT, g2.getFontMetrics().stringWidth(maxLabel) + 12), minAxisWidth);
        // Changed while painting. setAxisWidth repaints and tells the view later, and the next
        // paint computes the same width, so it settles.
        if (neededWidth != axisWidth) {
            setAxisWidth(neededWidth);
        }
        int left = axisWidth;
        ViewSettings config = view.getViewConfig();
        boolean scaleToFit = config instanceof TimeSettings && ((TimeSettings) config).isScaleToFit();
        if (zoom.isFitToWindow() || !isScrollable() || scaleToFit) {
            // Enough intervals to cover the last time: for example, last time 950 with intervals
            // of 100 gives 10. They are spread over the width to the right of the axis.
            zoom.setIntervalCount(lastTime / zoom.getIntervalLength() + 1);
            zoom.setAvailableWidth(width - left);
        }

        // axis and its largest value
        g2.setColor(Color.GRAY);
        g2.drawLine(left, TOP, left, TOP + height);
        g2.drawLine(left, TOP + height, width, TOP + height);
        // The largest value labels the top of the axis.
        g2.drawString(maxLabel, 4, TOP + 10);
        // Time at 40 pixels from the right edge, labelled starting 60 pixels from it.
        g2.drawString(zoom.formatTime(zoom.pixelToTime(width - 40)), width - 60, TOP + height + 15);

        // bookmarks
        BookmarkSupport bookmarks = view.getBookmarkHandler();
        if (bookmarks != null && zoom.isBookmarksShown()) {
            // Only bookmarks between the time at the axis and the time at the right edge.
            for (Object item : bookmarks.getBookmarks(zoom.pixelToTime(left), zoom.pixelToTime(width))) {
                // Each bookmark must be a ProfilingCommand; any other element throws
                // ClassCastException.
                ProfilingCommand bookmark = (ProfilingCommand) item;
                // Bookmark positions are absolute times, so the offset is subtracted before
                // converting, as for samples.
                int x = zoom.timeToPixel(bookmark.getPosition() - zoom.getOffset());
                g2.setColor(bookmark.getColor());
                g2.drawLine(x, TOP, x, TOP + height);
            }
        }

        int legendX = left;
        long[] base = null;
        for (int i = 0; i < series.size(); i++) {
            DataSeries s = series.get(i);
            boolean total = s == totalSeries;
            // The total is drawn dark grey and thicker; other series take colours by their index.
            Color color = total ? TOTAL_COLOR : COLORS[i % COLORS.length];
            g2.setColor(color);
            g2.setStroke(new BasicStroke(total ? 2f : 1.5f));
            if (stacked) {
                // an area from the sum of the series below up to that sum plus this series
                int count = s.getSampleCount();
                // The tops of this area become the base of the next series.
                long[] top = new long[count];
                Polygon area = new Polygon();
                for (int j = 0; j < count; j++) {
                    // Samples are stacked by index, not by time. Where this series has more
                    // samples than the one below, the extra ones stack on 0.
                    top[j] = (base != null && j < base.length ? base[j] : 0) + s.getSample(j);
                    // Scaled to max: for example, height 200, max 80 and top 40 give 100 pixels
                    // above the baseline.
                    area.addPoint(zoom.timeToPixel(s.getTime(j) - zoom.getOffset()), TOP + height - (int) (height * top[j] / max));
                }
                // Goes back along the lower edge in reverse, closing the polygon around the band
                // between the two lines.
                for (int j = count - 1; j >= 0; j--) {
                    long below = base != null && j < base.length ? base[j] : 0;
                    area.addPoint(zoom.timeToPixel(s.getTime(j) - zoom.getOffset()), TOP + height - (int) (height * below / max));
                }
                g2.fillPolygon(area);
                base = top;
            } else {
                // -1 marks that there is no previous point, so the first sample draws no segment.
                int previousX = -1;
                int previousY = 0;
                for (int j = 0; j < s.getSampleCount(); j++) {
                    int x = zoom.timeToPixel(s.getTime(j) - zoom.getOffset());
                    int y = TOP + height - (int) (height * s.getSample(j) / max);
                    if (previousX >= 0) {
                        g2.drawLine(previousX, previousY, x, y);
                    }
                    previousX = x;
                    previousY = y;
                }
            }
            // a compact view (inside another view) has no legend
            if (view.getStyle() != ViewStyle.COMPACT) {
                String label = s.getName();
                if (showsTotals()) {
                    // The sum covers all samples of the series, not only those in view.
                    label += " (" + sum(s) + ")";
                }
                g2.fillRect(legendX, 6, 10, 10);
                g2.drawString(label, legendX + 14, 16);
                // The next entry starts after the 10-pixel box, the 4-pixel gap, the label and 10
                // more pixels (24 in all).
                legendX += 24 + g2.getFontMetrics().stringWidth(label);
            }
        }
        g2.dispose();
    }

    /**
     * Long sum of the samples; 0 for a series without samples.
     */
    private static long sum(DataSeries series) {
        long sum = 0;
        for (int i = 0; i < series.getSampleCount(); i++) {
            sum += series.getSample(i);
        }
        return sum;
    }

    /** The values of the series at the pointed time. */
    @Override
    public String getToolTipText(MouseEvent event) {
        List<DataSeries> series = view.getShownSeries();
        // Returning null shows no tip, both over the value axis and without series.
        if (series.isEmpty() || event.getX() < axisWidth) {
            return null;
        }
        ZoomState zoom = view.getZoomState();
        // Absolute time: the pointer's time plus the offset. The tip's header shows it relative to
        // the offset again.
        int time = zoom.pixelToTime(event.getX()) + zoom.getOffset();
        StringBuilder text = new StringBuilder("<html>").append(zoom.formatTime(time - zoom.getOffset()));
        for (DataSeries s : series) {
            int index = s.indexAt(time);
            // Series without a sample at that time are left out of the tip.
            if (index >= 0) {
                text.append("<br>").append(s.getName()).append(": ").append(s.getSample(index));
            }
        }
        return text.append("</html>").toString();
    }
}
