package app.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * A border that collects what lies on one side: flat spans (from, to, value) and sloped spans,
 * each a Rect2D from (from, startValue) to (to, endValue). Horizontal spans and forward spans
 * bound it from below (the least value counts), vertical and backward spans from above. As a
 * segment it is its own line, from (from, startValue) to (to, endValue) until it is set anew.
 */
public class Rect2D extends Segment {
    /**
     * Spans are stored as passed; they are not copied, so a span changed later also changes here.
     */
    public final double from;
    public final double to;
    public final double startValue;
    public final double endValue;
    public final List<Rect2D> lower = new ArrayList<>();
    public final List<Rect2D> upper = new ArrayList<>();

    public Rect2D(double from, double to, double startValue, double endValue) {
        // The segment part starts as the line from (from, startValue) to (to, endValue); unlike
        // these final fields, its ends can be set again later.
        super(from, startValue, to, endValue);
        this.from = from;
        this.to = to;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    /**
     * A horizontal span is flat and bounds from below, so it joins the lower list, as forward
     * spans do.
     */
    public void addHorizontal(double from, double to, double value) { lower.add(new Rect2D(from, to, value, value)); }

    /**
     * A vertical span is flat too but bounds from above, with the backward spans.
     */
    public void addVertical(double from, double to, double value) { upper.add(new Rect2D(from, to, value, value)); }

    public void addSpanForward(Rect2D span) { lower.add(span); }

    public void addSpanBackward(Rect2D span) { upper.add(span); }
}
