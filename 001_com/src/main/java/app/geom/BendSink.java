package app.geom;

import java.util.ArrayList;
import java.util.List;

/** The lowest values that labels must keep over ranges: each entry {from, to, value}. */
public class BendSink {
    public final List<double[]> minima = new ArrayList<>();

    public void setMinimum(double from, double to, double value) {
        minima.add(new double[] {from, to, value});
    }
}
