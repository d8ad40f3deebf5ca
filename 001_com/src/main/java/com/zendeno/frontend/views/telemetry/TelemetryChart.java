package com.zendeno.frontend.views.telemetry;

import com.zendeno.core.data.DataListener;
import com.zendeno.core.data.DataSeries;
import com.zendeno.frontend.ui.detail.timeline.TimelinePanel;
import com.zendeno.frontend.ui.view.timeline.GraphPainter;
import com.zendeno.frontend.ui.view.timeline.TimelineComponent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The chart of a telemetry view: its series as an area over the time from its first to its last
 * sample, fitted into the width, the largest value at the top.
 */
@SuppressWarnings("serial")
public class TelemetryChart extends JPanel implements TimelinePanel, TimelineComponent, GraphPainter.RowGeometry {
    private static final int INSETS = 4;

    private final DataSeries series;

    public TelemetryChart(DataSeries series) {
        this.series = series;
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
        int width = Math.max(1, getWidth() - 2 * INSETS);
        return INSETS + (int) ((long) (time - firstTime()) * width / timeSpan());
    }

    @Override
    public int timeAt(int x) {
        int width = Math.max(1, getWidth() - 2 * INSETS);
        return firstTime() + (int) ((long) (x - INSETS) * timeSpan() / width);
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
        return INSETS + getChartHeight() - (int) (value * getChartHeight() / max);
    }

    @Override
    public int getChartHeight() {
        return Math.max(1, getHeight() - 2 * INSETS);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        List<Runnable> postPaint = new ArrayList<Runnable>();
        GraphPainter.paintArea(series, 0, getWidth(), this, this, GraphPainter.PaintOptions.DEFAULT, (Graphics2D) g, postPaint);
        for (Runnable r : postPaint) {
            r.run();
        }
    }
}
