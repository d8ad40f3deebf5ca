package com.zendeno.frontend.views.telemetry;

import com.zendeno.core.data.DataListener;
import com.zendeno.core.data.DataSeries;
import com.zendeno.frontend.ui.detail.timeline.TimelinePanel;
import com.zendeno.frontend.ui.view.timeline.GraphPainter;
import com.zendeno.frontend.ui.view.timeline.PlotModel;
import com.zendeno.frontend.ui.view.timeline.TimelineComponent;
import com.zendeno.frontend.view.detail.timeline.ZoomState;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The chart of a telemetry view: its series as an area over the time from its first to its last
 * sample, fitted into the width, the largest value at the top, between its axes: the values
 * (0 and the largest, as its plot model shows them) on the left and the times (of the first and
 * the last sample) below. With no samples it shows the axes alone.
 */
@SuppressWarnings("serial")
public class TelemetryChart extends JPanel implements TimelinePanel, TimelineComponent, GraphPainter.RowGeometry {
    private static final int INSETS = 4;
    private static final int LEFT = 80;
    private static final int BOTTOM = 20;

    private final DataSeries series;
    private final PlotModel plotModel;
    /** Formats the times below the chart as the overview's time axis does. */
    private final ZoomState timeFormat = new ZoomState();

    public TelemetryChart(DataSeries series, PlotModel plotModel) {
        this.series = series;
        this.plotModel = plotModel;
        setBackground(Color.WHITE);
        series.addListener(new DataListener() {
            public void dataChanged(com.zendeno.core.data.DataSource source) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        repaint();
                    }
                });
            }
        });
    }

    @Override
    public void refreshLayout() {
        revalidate();
        repaint();
    }

    private int firstTime() {
        return series.getSampleCount() == 0 ? 0 : series.getTime(0);
    }

    private int timeSpan() {
        int count = series.getSampleCount();
        return count < 2 ? 1 : Math.max(1, series.getTime(count - 1) - firstTime());
    }

    @Override
    public int timeToX(int time) {
        int width = Math.max(1, getWidth() - LEFT - INSETS);
        return LEFT + (int) ((long) (time - firstTime()) * width / timeSpan());
    }

    @Override
    public int timeAt(int x) {
        int width = Math.max(1, getWidth() - LEFT - INSETS);
        return firstTime() + (int) ((long) (x - LEFT) * timeSpan() / width);
    }

    @Override
    public int getHoverX() {
        return -1;
    }

    @Override
    public void setOverflowCount(int count) {
    }

    @Override
    public int toY(long value) {
        long max = Math.max(1, series.getMaxValue());
        return getChartHeight() - (int) (value * (getChartHeight() - INSETS) / max);
    }

    /** The y of the value 0, the time axis. */
    @Override
    public int getChartHeight() {
        return Math.max(INSETS + 1, getHeight() - BOTTOM);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        List<Runnable> postPaint = new ArrayList<Runnable>();
        GraphPainter.paintArea(series, 0, getWidth(), this, this, GraphPainter.PaintOptions.DEFAULT, (Graphics2D) g, postPaint);
        paintAxes(g);
        for (Runnable r : postPaint) {
            r.run();
        }
    }

    private void paintAxes(Graphics g) {
        FontMetrics metrics = g.getFontMetrics();
        int bottom = getChartHeight();
        g.setColor(Color.GRAY);
        g.drawLine(LEFT, INSETS, LEFT, bottom);
        g.drawLine(LEFT, bottom, getWidth() - INSETS, bottom);
        for (long value : new long[] {0, Math.max(1, series.getMaxValue())}) {
            String label = plotModel.format(value, true, true, true);
            g.drawString(label, LEFT - INSETS - metrics.stringWidth(label), toY(value) + metrics.getAscent() / 2);
        }
        for (int time : new int[] {firstTime(), firstTime() + timeSpan()}) {
            String label = timeFormat.formatTime(time);
            int x = Math.min(timeToX(time), getWidth() - INSETS - metrics.stringWidth(label));
            g.drawString(label, x, bottom + metrics.getAscent() + 2);
        }
    }
}
