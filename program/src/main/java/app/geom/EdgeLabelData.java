package app.geom;

import java.awt.Insets;

/** Immutable insets: the space kept free at the top, left, bottom and right. */
public class EdgeLabelData {
    public final double top;
    public final double left;
    public final double bottom;
    public final double right;

    public EdgeLabelData(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /** The insets a data provider holds, as EdgeLabelData or as java.awt.Insets; null for anything else. */
    public static EdgeLabelData valueOf(Object o) {
        // The int fields of java.awt.Insets are widened to doubles.
        if (o instanceof Insets) {
            Insets i = (Insets) o;
            return new EdgeLabelData(i.top, i.left, i.bottom, i.right);
        }
        return o instanceof EdgeLabelData ? (EdgeLabelData) o : null;
    }

    /**
     * Behaves exactly like valueOf.
     */
    public static EdgeLabelData from(Object o) { return valueOf(o); }

    public String toString() { return "[" + top + ", " + left + ", " + bottom + ", " + right + "]"; }
}
