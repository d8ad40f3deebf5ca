package com.zendeno.frontend.common.detail.graph;

import com.zendeno.frontend.base.DialogHost;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The graph of a {@link GraphView}, drawn at a scale: the value units that one pixel stands for.
 * Without a zoom the scale fits the range {@link #getRangeStart()} to {@link #getRangeEnd()} into
 * the width of the graph; {@link #zoom} multiplies it, {@link #resetZoom} fits it again.
 */
@SuppressWarnings("serial")
public abstract class ZoomState<F extends DialogHost> extends JPanel {
    private final GraphView<F> owner;
    private double zoomFactor = 1;

    protected ZoomState(GraphView<F> owner) {
        super(new BorderLayout());
        this.owner = owner;
    }

    public GraphView<F> getOwner() {
        return owner;
    }

    public abstract int getRangeStart();

    protected abstract int getRangeEnd();

    /** The width in pixels that the range is drawn into. */
    protected abstract int getDrawingWidth();

    /** Draws the graph again from its data. */
    public abstract void updateGraph();

    /** The value units that one pixel stands for, never 0. */
    public double getScale() {
        // Both the width and the range are at least 1, so the scale is never 0 or infinite. A
        // range of 0 to 1000 drawn into 500 px gives 2 units per pixel, and a zoom factor of 0.5
        // makes it 1.
        int width = Math.max(1, getDrawingWidth());
        double range = Math.max(1, getRangeEnd() - getRangeStart());
        return range / width * zoomFactor;
    }

    /** Multiplies the scale: below 1 zooms in, above 1 out, never further out than the fit. */
    public void zoom(double factor) {
        // The factor is capped at 1, the fit. From 0.5, zoom(2) gives 1, and a second zoom(2)
        // stays at 1.
        zoomFactor = Math.min(1, zoomFactor * factor);
        updateGraph();
    }

    public void resetZoom() {
        zoomFactor = 1;
        updateGraph();
    }
}
