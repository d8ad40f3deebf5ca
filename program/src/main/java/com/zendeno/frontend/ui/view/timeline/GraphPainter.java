package com.zendeno.frontend.ui.view.timeline;

import com.zendeno.core.data.DataSeries;
import com.zendeno.core.data.DataSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.List;

/**
 * Paints the samples of a series in a timeline row, as a filled area or as bars, between two x
 * coordinates of the timeline. The sample at the hover position is marked after all rows are
 * painted.
 */
public class GraphPainter {

    /**
     * Where a row's values go: the y coordinate of a value in the row, the row's chart height, and
     * the x coordinate that the mouse hovers at (-1 if none).
     */
    public interface RowGeometry {
        int toY(long value);

        int getHoverX();

        int getChartHeight();
    }

    /**
     * The colors a series is painted in.
     */
    public static class PaintOptions {
        public static final PaintOptions DEFAULT = new PaintOptions(new Color(80, 120, 200), new Color(160, 190, 240));

        private final Color lineColor;
        private final Color fillColor;

        public PaintOptions(Color lineColor, Color fillColor) {
            this.lineColor = lineColor;
            this.fillColor = fillColor;
        }
    }

    private static final Color HOVER_COLOR = new Color(220, 0, 0);

    private GraphPainter() {
    }

    /**
     * The samples as a filled area under a line. Data that is not a series of samples paints
     * nothing.
     */
    public static void paintArea(DataSource data, int startX, int endX, TimelineComponent timeline, RowGeometry row,
                                 PaintOptions options, Graphics2D g, List<Runnable> postPaint) {
        if (!(data instanceof DataSeries)) {
            return;
        }
        DataSeries series = (DataSeries) data;
        // Null options paint in the default colors.
        PaintOptions colors = options != null ? options : PaintOptions.DEFAULT;
        int[] range = visibleRange(series, startX, endX, timeline);
        if (range == null) {
            return;
        }
        int bottom = row.getChartHeight();
        // The polygon starts and ends at the chart bottom under the first and last sample, so the
        // fill reaches down to the bottom.
        Polygon area = new Polygon();
        int firstX = timeline.timeToX(series.getTime(range[0]));
        area.addPoint(firstX, bottom);
        int[] xs = new int[range[1] - range[0] + 1];
        int[] ys = new int[xs.length];
        for (int i = range[0]; i <= range[1]; i++) {
            xs[i - range[0]] = timeline.timeToX(series.getTime(i));
            ys[i - range[0]] = row.toY(series.getSample(i));
            area.addPoint(xs[i - range[0]], ys[i - range[0]]);
        }
        area.addPoint(xs[xs.length - 1], bottom);
        // Fill first, then the outline from xs/ys, which leaves out the bottom edges and stays on
        // top.
        g.setColor(colors.fillColor);
        g.fillPolygon(area);
        g.setColor(colors.lineColor);
        g.drawPolyline(xs, ys, xs.length);
        markHover(series, timeline, row, g, postPaint);
    }

    /**
     * The samples as bars, each from its time to the next sample's.
     */
    public static void paintBars(DataSeries series, int startX, int endX, TimelineComponent timeline, RowGeometry row,
                                 PaintOptions options, Graphics2D g, List<Runnable> postPaint) {
        PaintOptions colors = options != null ? options : PaintOptions.DEFAULT;
        int[] range = visibleRange(series, startX, endX, timeline);
        if (range == null) {
            return;
        }
        int bottom = row.getChartHeight();
        for (int i = range[0]; i <= range[1]; i++) {
            int x = timeline.timeToX(series.getTime(i));
            int nextX;
            if (i + 1 < series.getSampleCount()) {
                nextX = timeline.timeToX(series.getTime(i + 1));
            } else {
                // the last bar is as long as the one before it
                nextX = i > 0 ? 2 * x - timeline.timeToX(series.getTime(i - 1)) : x + 1;
            }
            int y = row.toY(series.getSample(i));
            // At least 1 wide, so samples at the same x still show.
            int width = Math.max(1, nextX - x);
            g.setColor(colors.fillColor);
            g.fillRect(x, y, width, bottom - y);
            g.setColor(colors.lineColor);
            // The top edge ends at the bar's last pixel, not past it.
            g.drawLine(x, y, x + width - 1, y);
        }
        markHover(series, timeline, row, g, postPaint);
    }

    /**
     * The first and last index of the samples between the x coordinates, with the sample before
     * and after them so that the graph reaches the edges; null without samples there.
     */
    private static int[] visibleRange(DataSeries series, int startX, int endX, TimelineComponent timeline) {
        int count = series.getSampleCount();
        if (count == 0) {
            return null;
        }
        // The sample before startX is included, so the graph reaches the left edge. An earlier
        // start is clamped to 0.
        int first = Math.max(0, series.indexAt(timeline.timeAt(startX)));
        int last = series.indexAt(timeline.timeAt(endX));
        if (last < 0) {
            return null;
        }
        // One more sample after the last visible one, so the line reaches the right edge. It is
        // clamped to the last index.
        last = Math.min(count - 1, last + 1);
        return new int[] {first, last};
    }

    private static void markHover(DataSeries series, TimelineComponent timeline, RowGeometry row, Graphics2D g,
                                  List<Runnable> postPaint) {
        int hoverX = row.getHoverX();
        // Nothing is marked without a hover position or without a list to defer to.
        if (hoverX < 0 || postPaint == null) {
            return;
        }
        int index = series.indexAt(timeline.timeAt(hoverX));
        if (index < 0) {
            return;
        }
        final int x = timeline.timeToX(series.getTime(index));
        final int y = row.toY(series.getSample(index));
        // This copy keeps the row's translation and clip and outlives g. It is disposed once the
        // marker is drawn.
        final Graphics2D marker = (Graphics2D) g.create();
        // Deferred so that rows painted later do not paint over the marker.
        postPaint.add(new Runnable() {
            @Override
            public void run() {
                marker.setColor(HOVER_COLOR);
                marker.fillOval(x - 3, y - 3, 7, 7);
                marker.dispose();
            }
        });
    }
}
