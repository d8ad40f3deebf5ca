package app.label.placement;

import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.Segment;
import app.graph.LabelLayoutState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** How much label boxes, turned or not, overlap each other and edge segments. */
class PolygonOverlapTest {
    /**
     * Both components of a unit vector at 45 degrees, so 10 * S ≈ 7.07 is half the diagonal of a
     * square of side 10.
     */
    private static final double S = Math.sqrt(0.5);

    @Test
    void overlapOfAxisParallelBoxes() {
        // The example of rectOverlapRatio: 2 of b's area 4 lies in a.
        assertEquals(0.5, PolygonOverlap.overlapRatio(new Point2(new Rect(0, 0, 4, 4)), new Rect(3, 0, 2, 2)), 1e-12);
        assertEquals(1, PolygonOverlap.overlapRatio(new Point2(new Rect(0, 0, 4, 4)), new Rect(1, 1, 2, 2)), 1e-12);
        // b starts at x 5, past a's right border at 4, so nothing is shared.
        assertEquals(0, PolygonOverlap.overlapRatio(new Point2(new Rect(0, 0, 4, 4)), new Rect(5, 0, 2, 2)), 1e-12);
        // Up vector (-1, 0): the box lies left of and above its anchor, width along -y.
        Point2 left = new Point2(10, 10, 4, 2, -1, 0);
        // Width 4 along -y gives y 6 to 10; height 2 along -x gives x 8 to 10.
        assertEquals(new Rect(8, 6, 2, 4), left.getBoundingBox());
        assertEquals(1, PolygonOverlap.overlapRatio(left, new Rect(8, 6, 2, 4)), 1e-12);
        // This rectangle spans y 8 to 12, so its half from 8 to 10 lies in the box: 4 of 8.
        assertEquals(0.5, PolygonOverlap.overlapRatio(left, new Rect(8, 8, 2, 4)), 1e-12);
    }

    @Test
    void overlapOfTurnedBoxes() {
        // Squares of side 10 turned by 45 degrees, the second 5 to the right: their overlap is a
        // square of diagonal 10 * sqrt(2) - 5.
        Point2 a = new Point2(0, 0, 10, 10, S, -S), b = new Point2(5, 0, 10, 10, S, -S);
        // Corner 0 is the anchor; the turned square spans x from 0 to 20 * S ≈ 14.14 and y from
        // -7.07 to 7.07.
        Point2D2[] corners = Point2.corners(a);
        assertEquals(10 * S, corners[1].x, 1e-12);
        assertEquals(-10 * S, corners[1].y, 1e-12);
        assertEquals(20 * S, corners[2].x, 1e-12);
        assertEquals(10 * S, corners[3].y, 1e-12);
        double diagonal = 20 * S - 5;
        // Diagonal ≈ 9.14, area ≈ 41.8 of 100, ratio ≈ 0.418; the looser tolerance allows for
        // rounding in the clipping.
        assertEquals(diagonal * diagonal / 2 / 100, PolygonOverlap.overlapRatio(a, b), 1e-9);
        assertEquals(1, PolygonOverlap.overlapRatio(a, new Point2(a)), 1e-12);
        // Shifted by 30, more than the 14.14 the square spans along x.
        assertEquals(0, PolygonOverlap.overlapRatio(a, new Point2(30, 0, 10, 10, S, -S)), 1e-12);

        // A label's state keeps the axis-parallel box around the turned one.
        LabelLayoutState state = new LabelLayoutState();
        state.setBounds(a);
        // The corners' least x is the anchor's 0, and the box is one diagonal wide and high.
        assertEquals(0, state.getSize().x, 1e-12);
        assertEquals(20 * S, state.getSize().width, 1e-12);
        assertEquals(20 * S, state.getSize().height, 1e-12);
    }

    @Test
    void overlapOfBoxesAndSegments() {
        Point2 box = new Point2(new Rect(0, 0, 10, 10));
        // Through the centre from border to border: length 10 of diagonal 10 * sqrt(2), closeness 1.
        assertEquals((S + 3) / 4, PolygonOverlap.lineOverlapRatio(box, new Segment(-5, 5, 15, 5)), 1e-12);
        // From the centre out: the inner half, still through the centre.
        assertEquals((S / 2 + 3) / 4, PolygonOverlap.lineOverlapRatio(box, new Segment(5, 5, 15, 5)), 1e-12);
        // x 11 lies right of the box, which ends at 10.
        assertEquals(0, PolygonOverlap.lineOverlapRatio(box, new Segment(11, 0, 11, 10)), 1e-12);
        // Both ends lie below the box, at y 11 and 16.
        assertEquals(0, PolygonOverlap.lineOverlapRatio(box, new Segment(-5, 11, 15, 16)), 1e-12);

        // The turned square: a segment along its diagonal, anchor to opposite corner, crosses it whole.
        Point2 turned = new Point2(0, 0, 10, 10, S, -S);
        // From x -5 to 20 the segment covers the diagonal from the anchor to the corner at x
        // 14.14.
        assertEquals(1, PolygonOverlap.lineOverlapRatio(turned, new Segment(-5, 0, 20, 0)), 1e-9);
        // The turned square reaches only up to y 7.07.
        assertEquals(0, PolygonOverlap.lineOverlapRatio(turned, new Segment(0, 9, 14, 9)), 1e-12);
    }
}
