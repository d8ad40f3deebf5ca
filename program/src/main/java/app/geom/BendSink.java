package app.geom;

import java.util.ArrayList;
import java.util.List;

/** The lowest values that labels must keep over ranges: each entry {from, to, value}. */
public class BendSink {
    public final List<double[]> minima = new ArrayList<>();

    public void setMinimum(double from, double to, double value) {
        minima.add(new double[] {from, to, value});
    }

    /** The same values, the first range reaching to the far left and the last to the far right where asked. */
    public BendSink getOutline(boolean openLeft, boolean openRight) {
        // Only the first and last entries, in the order they were added, are opened. An empty sink
        // gives an empty outline.
        BendSink outline = new BendSink();
        for (int i = 0; i < minima.size(); i++) {
            double[] m = minima.get(i);
            outline.setMinimum(openLeft && i == 0 ? -Double.MAX_VALUE : m[0], openRight && i == minima.size() - 1 ? Double.MAX_VALUE : m[1], m[2]);
        }
        return outline;
    }

    /** The least gap from this sink's values up to the other's over the ranges they share; MAX_VALUE when they share none. */
    public double distanceTo(BendSink other) {
        // Ranges that only touch at an end do not overlap. The gap is negative where the other's
        // value is lower, e.g. values 5 and 3 give -2.
        double d = Double.MAX_VALUE;
        for (double[] a : minima) {
            for (double[] b : other.minima) {
                if (a[0] < b[1] && b[0] < a[1]) d = Math.min(d, b[2] - a[2]);
            }
        }
        return d;
    }
}
