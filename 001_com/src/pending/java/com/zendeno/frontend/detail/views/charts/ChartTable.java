package com.zendeno.frontend.detail.views.charts;

import com.zendeno.common.config.charts.ChartType;
import com.zendeno.core.data.DataSeries;
import com.zendeno.core.data.results.TrackingResult;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.ui.detail.timeline.BookmarkSupport;
import com.zendeno.frontend.view.detail.timeline.ZoomState;
import com.zendeno.frontend.views.ViewStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The chart of a {@link ChartView}: the series of the view's result drawn over time on the view's
 * time axis (its {@link ChartView#getZoomState() zoom}), the total too while the view shows it,
 * the bookmarks as vertical lines, a legend with the series' names (and, where
 * {@link #showsTotals()}, their sums) unless the view is compact, and the values at the pointed
 * time as tool tip. The subclass calls {@link #initTable()} once its own state is set.
 *
 * @param <W> the window of the view
 */
public class ChartTable<W extends DialogHost> extends JPanel
        implements com.zendeno.frontend.detail.views.charts.ZoomState {

    private static final Color[] COLORS = {new Color(0, 90, 200), new Color(220, 100, 0), new Color(0, 150, 60),
            new Color(180, 0, 120), new Color(120, 80, 0), new Color(0, 150, 170)};
    private static final Color TOTAL_COLOR = Color.DARK_GRAY;
    private static final int LEFT = 60;
    private static final int TOP = 24;
    private static final int BOTTOM = 20;

    private final ChartView view;

    public ChartTable(ChartView view) {
        this.view = view;
    }

    public ChartView getView() {
        return view;
    }

    /** Sets the chart up: its look, and redrawing when the view's axis changes. */
    protected void initTable() {
        setBackground(Color.WHITE);
        setOpaque(true);
        setToolTipText("");
        view.getZoomState().setPixelOrigin(LEFT);
        view.getZoomState().addChangeListener(e -> repaint());
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void dataChanged() {
        TrackingResult result = view.getResult();
        if (result != null) {
            // the series tell the chart of new data (fireDataChanged), each listener added once
            for (DataSeries series : getShownSeries(result)) {
                if (!listened.contains(series)) {
                    listened.add(series);
                    series.addListener(source -> repaint());
                }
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

    private List<DataSeries> getShownSeries(TrackingResult result) {
        List<DataSeries> shown = new ArrayList<>(result.getSeriesList());
        if (view.isTotalShown() && result.getTotalSeries() != null) {
            shown.add(result.getTotalSeries());
        }
        return shown;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        TrackingResult result = view.getResult();
        if (result == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = getWidth();
        int height = getHeight() - TOP - BOTTOM;
        ZoomState zoom = view.getZoomState();
        List<DataSeries> series = getShownSeries(result);

        long max = 1;
        int lastTime = 0;
        for (DataSeries s : series) {
            max = Math.max(max, s.getMaxValue());
            if (s.getSampleCount() > 0) {
                lastTime = Math.max(lastTime, s.getTime(s.getSampleCount() - 1));
            }
        }
        if (zoom.isFitToWindow()) {
            zoom.setIntervalCount(lastTime / zoom.getIntervalLength() + 1);
            zoom.setAvailableWidth(width - LEFT);
        }

        // axis and its largest value
        g2.setColor(Color.GRAY);
        g2.drawLine(LEFT, TOP, LEFT, TOP + height);
        g2.drawLine(LEFT, TOP + height, width, TOP + height);
        g2.drawString(isPercentageMode() ? "100 %" : String.valueOf(max), 4, TOP + 10);
        g2.drawString(zoom.formatTime(zoom.pixelToTime(width - 40)), width - 60, TOP + height + 15);

        // bookmarks
        BookmarkSupport bookmarks = view.getBookmarkHandler();
        if (bookmarks != null && zoom.isBookmarksShown()) {
            for (Object item : bookmarks.getBookmarks(zoom.pixelToTime(LEFT), zoom.pixelToTime(width))) {
                ProfilingCommand bookmark = (ProfilingCommand) item;
                int x = zoom.timeToPixel(bookmark.getPosition() - zoom.getOffset());
                g2.setColor(bookmark.getColor());
                g2.drawLine(x, TOP, x, TOP + height);
            }
        }

        int legendX = LEFT;
        for (int i = 0; i < series.size(); i++) {
            DataSeries s = series.get(i);
            boolean total = s == result.getTotalSeries();
            Color color = total ? TOTAL_COLOR : COLORS[i % COLORS.length];
            g2.setColor(color);
            g2.setStroke(new BasicStroke(total ? 2f : 1.5f));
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
            // a compact view (inside another view) has no legend
            if (view.getStyle() != ViewStyle.COMPACT) {
                String label = s.getName();
                if (showsTotals()) {
                    label += " (" + sum(s) + ")";
                }
                g2.fillRect(legendX, 6, 10, 10);
                g2.drawString(label, legendX + 14, 16);
                legendX += 24 + g2.getFontMetrics().stringWidth(label);
            }
        }
        g2.dispose();
    }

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
        TrackingResult result = view.getResult();
        if (result == null || event.getX() < LEFT) {
            return null;
        }
        ZoomState zoom = view.getZoomState();
        int time = zoom.pixelToTime(event.getX()) + zoom.getOffset();
        StringBuilder text = new StringBuilder("<html>").append(zoom.formatTime(time - zoom.getOffset()));
        for (DataSeries s : getShownSeries(result)) {
            int index = s.indexAt(time);
            if (index >= 0) {
                text.append("<br>").append(s.getName()).append(": ").append(s.getSample(index));
            }
        }
        return text.append("</html>").toString();
    }
}
