package app.label.placement;

import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.Ray;
import app.geom.Segment;
import app.base.BendList;
import app.base.Cursor2;

import java.util.Arrays;
import java.util.Comparator;

class PolygonOverlap {

	private static final int MIN_VERTICES = 3;

	/** Distance epsilon used for proximity tests. */
	private static final double EPSILON = 1e-3;

	private static final int UNIT = 1;

	private PolygonOverlap() {
		// Utility class: static helpers only.
	}

	/**
	 * Converts an axis-aligned Point2 into a Rect. Returns null if the shape
	 * does not point along one of the four axis directions.
	 */
	private static Rect axisRectangle(Point2 p) {
		// Directions are compared exactly, so a direction only nearly on an axis returns null
		// here. Callers check isAxisAligned first, so that null does not reach rectOverlapRatio or
		// rectLineOverlapRatio.
		double rx, ry, rh, rw;
		// Heading (0,-1)
		if (p.getDirX() == 0.0 && p.getDirY() == -1.0) {
			rx = p.getX();
			ry = p.getY() - p.getHeight();
			rh = p.getHeight();
			rw = p.getWidth();
		}
		// Heading (0,+1)
		else if (p.getDirX() == 0.0 && p.getDirY() == 1.0) {
			rx = p.getX() - p.getWidth();
			ry = p.getY();
			rh = p.getHeight();
			rw = p.getWidth();
		}
		// Heading (+1,0): width and height swap
		else if (p.getDirX() == 1.0 && p.getDirY() == 0.0) {
			rx = p.getX();
			ry = p.getY();
			rh = p.getWidth();
			rw = p.getHeight();
		}
		// Heading (-1,0): width and height swap
		else if (p.getDirX() == -1.0 && p.getDirY() == 0.0) {
			rx = p.getX() - p.getHeight();
			ry = p.getY() - p.getWidth();
			rh = p.getWidth();
			rw = p.getHeight();
		} else {
			return null;
		}
		return new Rect(rx, ry, rw, rh);
	}

	// True if the shape points along one of the four axis directions.
	private static boolean isAxisAligned(Point2 p) {
		return (
			(p.getDirX() == 0.0 && p.getDirY() == -1.0) ||
			(p.getDirX() == 0.0 && p.getDirY() == 1.0) ||
			(p.getDirX() == -1.0 && p.getDirY() == 0.0) ||
			(p.getDirX() == 1.0 && p.getDirY() == 0.0)
		);
	}

	// compute overlap between two rotated rects.
	static double overlapRatio(Point2 a, Point2 b) {
		// Fast path: both axis-aligned.
		if (isAxisAligned(a) && isAxisAligned(b)) {
			Rect ra = axisRectangle(a);
			Rect rb = axisRectangle(b);
			return rectOverlapRatio(ra, rb);
		}

		// Shapes that are near each other in either direction, or equal, count as full overlap.
		// This skips building the intersection polygon.
		if (Point2.near(a, b, EPSILON) || Point2.near(b, a, EPSILON) || b.equals(a)) {
			return 1;
		}

		// area of the overlap polygon
		Point2D2[] intersections = PolygonOverlap.intersectionPolygon(a, b);
		if (intersections == null) {
			return 0;
		}
		double area = 0.0;
		// shoelace formula; take magnitude since the winding may be either way.
		for (int i = 0; i < intersections.length; i++) {
			// The modulo wraps the last vertex back to the first, which closes the polygon for the
			// shoelace sum. For the unit square (0,0),(1,0),(1,1),(0,1) the sum is 2, giving area
			// 1.
			int id = (i + 1) % intersections.length;
			area += (intersections[i].x + intersections[id].x)
					  * (intersections[id].y - intersections[i].y);
		}
		area = Math.abs(area * 0.5);

		// calculate overlap ratio
		return Math.max(
			(area / (a.getWidth() * a.getHeight())),
			(area / (b.getWidth() * b.getHeight())));
	}

	static double overlapRatio(Point2 p2d, Rect r) {
		return overlapRatio(p2d, new Point2(r));
	}

	// A canonical AABB-AABB shortcut. Skips the polygon-intersection machinery
	// when both shapes happen to be axis-aligned.
	private static double rectOverlapRatio(Rect a, Rect b) {
		if (a.contains(b) || b.contains(a) || b.equals(a)) {
			return 1;
		}
		// intersectRects is reached only for overlapping rects. Disjoint ones would give a
		// negative width or height.
		if (Rect.overlaps(a, b)) {
			Rect overlap = intersectRects(a, b);
			double overlapArea = overlap.width * overlap.height;
			double areaA = a.width * a.height;
			double areaB = b.width * b.height;
			// For a=(0,0,4,4) and b=(3,0,2,2), the overlap is 1x2=2. That gives 2/16=0.125 against
			// a and 2/4=0.5 against b, and 0.5 is returned.
			return Math.max((overlapArea / areaA), (overlapArea / areaB));
		}
		return 0;
	}

	private static Rect intersectRects(Rect a, Rect b) {
		double x = Math.max(a.x, b.x);
		double y = Math.max(a.y, b.y);
		double w = Math.min(a.x + a.width, b.x + b.width) - x;
		double h = Math.min(a.y + a.height, b.y + b.height) - y;
		return new Rect(x, y, w, h);
	}

	// Computes the overlap polygon of two Point2's: the crossings of their edges
	// plus the corners of each lying within the other, sorted around their centroid.
	// Returns null if there are none.
	private static Point2D2[] intersectionPolygon(Point2 a, Point2 b) {
		Point2D2[] aPoints = Point2.corners(a);
		Point2D2[] bPoints = Point2.corners(b);

		BendList intersections = new BendList();
		// Corners are taken four at a time. The next-index step wraps 3 back to 0, so every edge
		// of a is tested against every edge of b.
		for (int i = 0; i < 4; i++) {
			int id = (i + UNIT) % 4;
			Segment edge = new Segment(aPoints[i], aPoints[id]);

			for (int j = 0; j < 4; j++) {
				int jd = (j + UNIT) % 4;
				Segment bEdge = new Segment(bPoints[j], bPoints[jd]);
				Point2D2 intersection = Segment.intersection(edge, bEdge);
				if (intersection != null) {
					intersections.add(intersection);
				}
			}
		}

		// Also include each point of `b` lying inside-or-on `a` (and vice versa).
		for (int i = 0; i < 4; i++) {
			if (Point2.near(a, bPoints[i], EPSILON)) {
				intersections.add(bPoints[i]);
			}
			if (Point2.near(b, aPoints[i], EPSILON)) {
				intersections.add(aPoints[i]);
			}
		}

		if (intersections.isEmpty()) {
			return null;
		}

		Point2D2[] intersectArray = new Point2D2[intersections.size()];
		int i = 0;
		for (Cursor2 c = intersections.cursor(); c.hasNext(); ) {
			Point2D2 p = (Point2D2) c.current();
			intersectArray[i++] = p;
			c.advance();
		}
		// The points are ordered around their centroid before returning. The shoelace sum in
		// overlapRatio treats the array as consecutive polygon vertices.
		Arrays.sort(intersectArray, new AngleComparator(intersectArray));
		return intersectArray;
	}

	/**
	 * Scores how far segment `b` lies within `a`: the part of `b` inside `a`,
	 * weighted three parts by its closeness to the centre of `a` and one part by
	 * its length relative to the diagonal of `a`.
	 */
	static double lineOverlapRatio(Point2 a, Segment b) {
		// Axis-aligned shapes use the rectangle variant.
		if (isAxisAligned(a)) {
			return rectLineOverlapRatio(axisRectangle(a), b);
		}
		if (!Point2.covers(a, b, EPSILON)) {
			return 0;
		}
		// A shape with zero width and height returns before aHyp, which would be zero, is used as
		// a divisor.
		if (a.getWidth() == 0.0 && a.getHeight() == 0.0) {
			return 1;
		}
		double aHyp = Math.sqrt(a.getWidth() * a.getWidth() + a.getHeight() * a.getHeight());
		Point2D2[] aCorners = Point2.corners(a);
		Point2D2 aCenter = new Point2D2((aCorners[0].x + aCorners[2].x) * 0.5, (aCorners[0].y + aCorners[2].y) * 0.5);
		double aHalfDiagonal = aHyp * 0.5;
		Segment bSolvedA;

		Point2D2[] intersects = segmentIntersectPoints(a, b);
		if (intersects == null) {
			bSolvedA = b;
			double f = bSolvedA.getLength() / aHyp;
			double g = 1 - (DistanceUtil.distance(bSolvedA, aCenter) / aHalfDiagonal);
			// Closeness to the centre of a is weighted three times the length ratio. With f=0.5
			// and g=1 the score is (0.5+3)/4=0.875.
			return (f + (3 * g)) / 4;
		} else if (intersects.length == 1) {
			Point2D2 pointB;
			// A single boundary point means one endpoint of b lies within a. That endpoint and the
			// crossing bound the inner part of b.
			if (Point2.near(a, b.getStart(), EPSILON)) {
				pointB = b.getStart();
			} else {
				pointB = b.getEnd();
			}
			bSolvedA = new Segment(pointB, intersects[0]);
			double f = bSolvedA.getLength() / aHyp;
			double g = 1 - (DistanceUtil.distance(bSolvedA, aCenter) / aHalfDiagonal);
			return (f + (3 * g)) / 4;

		} else {
			// Only the first two points are used, even when more were collected.
			bSolvedA = new Segment(intersects[0], intersects[1]);
			double f = bSolvedA.getLength() / aHyp;
			double g = 1 - (DistanceUtil.distance(bSolvedA, aCenter) / aHalfDiagonal);
			return (f + (3 * g)) / 4;
		}
	}

	private static Point2D2[] segmentIntersectPoints(Point2 a, Segment b) {
		Point2D2[] aPoints = Point2.corners(a);
		BendList intersections = new BendList();
		for (int i = 0; i < aPoints.length; i++) {
			int id = (i + UNIT) % aPoints.length;
			Segment edge = new Segment(aPoints[i], aPoints[id]);
			Point2D2 intersection = Segment.intersection(edge, b);
			if (intersection != null) {
				intersections.add(intersection);
			} else if (b.contains(aPoints[i])) {
				// Without an edge crossing, keep a corner lying on b.
				intersections.add(aPoints[i]);
			}
		}

		if (intersections.isEmpty()) {
			return null;
		}

		Point2D2[] intersectArray = new Point2D2[intersections.size()];
		int i = 0;
		for (Cursor2 c = intersections.cursor(); c.hasNext(); ) {
			Point2D2 p = (Point2D2) c.current();
			intersectArray[i++] = p;
			c.advance();
		}
		return intersectArray;
	}

	// Axis-aligned (rect, line) variant of lineOverlapRatio, using the same formula.
	private static double rectLineOverlapRatio(Rect r, Segment b) {
		if (!b.intersects(r)) return 0;
		// This returns before diag and halfDiagonal, which are zero for a point-sized rect, are
		// used as divisors.
		if (r.getWidth() == 0.0 && r.getHeight() == 0.0) return 1;

		Point2D2 center = new Point2D2(r.x + r.width * 0.5, r.y + r.height * 0.5);
		double halfDiagonal = new Segment(center, r.getOrigin()).getLength();
		double diag = Math.sqrt(r.width * r.width + r.height * r.height);

		Point2D2[] intersects = rectSegmentPoints(r, b);
		Segment bSolvedA;
		if (intersects == null) {
			bSolvedA = b;
		} else if (intersects.length == 1) {
			Point2D2 pointB = r.contains(b.getStart()) ? b.getStart() : b.getEnd();
			bSolvedA = new Segment(pointB, intersects[0]);
		} else {
			bSolvedA = new Segment(intersects[0], intersects[1]);
		}
		double f = bSolvedA.getLength() / diag;
		// A segment passing through the centre gets g=1. One whose nearest point is a corner gets
		// g=0.
		double g = 1 - (DistanceUtil.distance(bSolvedA, center) / halfDiagonal);
		return (f + (3 * g)) / 4;
	}

	// Crossings of the segment with the rect's four edges, plus the rect's
	// corners lying on the segment; null if there are none.
	private static Point2D2[] rectSegmentPoints(Rect r, Segment s) {
		Point2D2 a = r.getOrigin();
		// The corners run a (origin), b (+height), c (opposite), d (+width). The edges are a-b,
		// d-c, a-d and b-c.
		Point2D2 b = new Point2D2(a.x, a.y + r.getHeight());
		Point2D2 c = new Point2D2(b.x + r.getWidth(), b.y);
		Point2D2 d = new Point2D2(c.x, a.y);

		BendList intersections = new BendList();
		// Use segment-segment intersection on each of the four edges
		// plus each corner of the rect that lies on the segment.
		Point2D2 e = Segment.intersection(new Segment(a, b), s);
		if (e != null) intersections.add(e);
		Point2D2 f = Segment.intersection(new Segment(d, c), s);
		if (f != null) intersections.add(f);
		Point2D2 g = Segment.intersection(new Segment(a, d), s);
		if (g != null) intersections.add(g);
		Point2D2 h = Segment.intersection(new Segment(b, c), s);
		if (h != null) intersections.add(h);
		if (s.contains(a)) intersections.add(a);
		if (s.contains(d)) intersections.add(d);
		if (s.contains(b)) intersections.add(b);
		if (s.contains(c)) intersections.add(c);

		if (intersections.isEmpty()) {
			return null;
		}

		Point2D2[] intersectArray = new Point2D2[intersections.size()];
		int i = 0;
		for (Cursor2 k = intersections.cursor(); k.hasNext(); ) {
			intersectArray[i++] = (Point2D2) k.current();
			k.advance();
		}
		return intersectArray;
	}

	// Orders points by their direction from the centroid, measured against (0, -1).
	private static class AngleComparator implements Comparator {

		private static final Ray DOWN_DIRECTION = new Ray(0.0, -1.0);

		private Point2D2 centroid;

		private AngleComparator(Point2D2[] points) {
			// find center
			double x = 0;
			double y = 0;

			for (int i = 0; i < points.length; i++) {
				x += points[i].x;
				y += points[i].y;
			}

			// The array is never empty here, since intersectionPolygon returns null before sorting
			// an empty set.
			x /= points.length;
			y /= points.length;

			centroid = new Point2D2(x, y);
		}

		// The turn from (0, -1) to the direction, from -pi to pi.
		private static double angle(Ray r) {
			return Math.atan2(DOWN_DIRECTION.x() * r.y() - DOWN_DIRECTION.y() * r.x(), Ray.dot(DOWN_DIRECTION, r));
		}

		@Override
		public int compare(Object a, Object b) {
			Ray aAngle = new Ray(centroid, ((Point2D2) a));
			Ray bAngle = new Ray(centroid, ((Point2D2) b));

			double aDown = angle(aAngle);
			double bDown = angle(bAngle);

			// UNIT doubles as the comparator's magnitude, so the results are -1, 1 or 0.
			if (aDown < bDown) return -UNIT;
			if (aDown > bDown) return UNIT;
			return 0;
		}

	}

}
