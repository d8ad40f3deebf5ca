package app.layout.hier;

import app.geom.Box;

/**
 * A label on a node's border: the side and coordinate it stands at, its box (as long as its span,
 * as high as its thickness), the gaps before and after it along the border, the least distance it
 * keeps from the border, and the offset LabelPlacer gives it.
 */
class LabelEntry {
    private final Side side;
    private final Span span;
    private final double leadGap, trailGap, minDistance;
    /**
     * The only field that changes; it stays 0 until LabelPlacer calls setY.
     */
    private double y;

    LabelEntry(Side side, double length, double thickness, double leadGap, double trailGap, double minDistance) {
        this.side = side;
        // The box is as wide as the label is long and as high as it is thick, so getLength and
        // getThickness read this one box.
        this.span = new Span(new Box(length, thickness));
        this.leadGap = leadGap;
        this.trailGap = trailGap;
        this.minDistance = minDistance;
    }

    Side getSide() { return side; }

    Span getSpan() { return span; }

    double getLeadGap() { return leadGap; }

    double getTrailGap() { return trailGap; }

    double getThickness() { return span.getPoint().height; }

    double getMinDistance() { return minDistance; }

    double getY() { return y; }

    void setY(double y) { this.y = y; }

    /** Where along the border a label stands, and whether on the left (upper) border or the right (lower) one. */
    static final class Side {
        private final double coordinate;
        private final boolean left;

        Side(double coordinate, boolean left) {
            this.coordinate = coordinate;
            this.left = left;
        }

        double getCoordinate() { return coordinate; }

        boolean isLeft() { return left; }
    }

    /** The extent of a label along the border, and its box. */
    static final class Span {
        private final Box box;

        Span(Box box) {
            this.box = box;
        }

        double getLength() { return box.width; }

        Box getPoint() { return box; }
    }
}
