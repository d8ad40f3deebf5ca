package app.layout.hier;

/**
 * The least distances an edge keeps: from other edges, and the length of its first segment at
 * the source and of its last segment at the target.
 */
public class EdgeLayoutData {
    private final double minDistance, sourceExtent, targetExtent;

    public EdgeLayoutData(double minDistance, double sourceExtent, double targetExtent) {
        this.minDistance = minDistance;
        this.sourceExtent = sourceExtent;
        this.targetExtent = targetExtent;
    }

    public double getMinDistance() { return minDistance; }

    public double getSourceExtent() { return sourceExtent; }

    public double getTargetExtent() { return targetExtent; }

    /**
     * Returns the same value as getSourceExtent.
     */
    public double getSourceDistance() { return sourceExtent; }

    /**
     * Returns the same value as getTargetExtent.
     */
    public double getTargetDistance() { return targetExtent; }
}
