package app.dragdrop;

import app.geom.NodeLabelData;

/** The least and the greatest size a node may take. */
public class SizeConstraints {
    /**
     * Either bound may be null, which leaves that side without a limit.
     */
    private final NodeLabelData minimum, maximum;

    public SizeConstraints(NodeLabelData minimum, NodeLabelData maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public NodeLabelData getMinimumSize() { return minimum; }

    public NodeLabelData getMaximumSize() { return maximum; }

    /**
     * The maximum is applied first and the minimum last, so the minimum wins when the two cross:
     * min 50, max 30 and w 40 give 50.
     */
    double clampWidth(double w) {
        return Math.max(minimum != null ? minimum.width : Double.NEGATIVE_INFINITY,
                Math.min(maximum != null ? maximum.width : Double.POSITIVE_INFINITY, w));
    }

    double clampHeight(double h) {
        return Math.max(minimum != null ? minimum.height : Double.NEGATIVE_INFINITY,
                Math.min(maximum != null ? maximum.height : Double.POSITIVE_INFINITY, h));
    }
}
