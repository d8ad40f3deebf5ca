/*
 * Generates candidate positions for an edge label. buildCandidates resolves the label's current
 * location, then either samples with a compatible model and maps each sample back into the label's
 * own model, or samples directly. buildIfValid decides how sampling happens: with no model, a
 * polar model, or a model that reproduces three fixed sample boxes, the path is sampled here; any
 * other model supplies its own layers. Sampling walks each path segment, picks side variants from
 * the constraints, builds rotated boxes, spreads them along the segment, moves each to touch it,
 * and keeps those near an allowed end node.
 */
package app.label.placement;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.geom.NodeLabelData;
import app.geom.Path;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.Ray;
import app.geom.Segment;
import app.graph.BoundsValidator;
import app.graph.LabelCandidate;
import app.graph.LabelModel;
import app.graph.LabelPath;
import app.graph.LabelSideConstraints;
import app.graph.LayoutGraph;
import app.graph.MutableLabelCandidate;
import app.graph.NodeBounds;
import app.graph.NodeBounds2;
import app.graph.PlacedLabel;
import app.graph.PolarLabelModel;

import java.util.ArrayList;
import java.util.List;

class LabelPlacer {

	/**
	 * Tolerance below which a segment's vertical change counts as horizontal, and within which a
	 * variant offset matches the gap in alignmentScore.
	 */
	private final static double EPSILON = 0.001;
	/**
	 * Variant kinds: KIND_SECOND is centred on the sample point, while KIND_FIRST and KIND_THIRD
	 * are pushed off the segment to opposite sides.
	 */
	private final static byte KIND_FIRST = 0;
	private final static byte KIND_SECOND = 1;
	private final static byte KIND_THIRD = 2;

	/**
	 * Fixed boxes used only by checkAllSegments to probe whether a model round-trips.
	 */
	private static final Point2[] DEFAULT_SEGMENTS = {
			new Point2(15, 5, 30, 10, 1, 0),
			new Point2(-15, -15, 100, 30, 0.5, 0.5),
			new Point2(50, 90, 40, 15, 0, -1) };

	/**
	 * Negative y, used as the orientation of upright prototype boxes.
	 */
	private static final Ray UP_VECTOR = new Ray(0, -1);

	private static final Point2D2 ORIGIN = new Point2D2(0.0, 0.0);

	private LabelPlacer() {
	}

	// Tells whether the model reproduces each sample box from its own parameter.
	private static boolean checkAllSegments(LabelModel model, LabelPath domain,
			NodeBounds2 source, NodeBounds2 target) {
		// Either model call throwing UnsupportedOperationException counts as a failure, so the
		// label falls back to its model's own layers.
		boolean status = false;

		// Polar models are accepted without testing.
		if (model instanceof PolarLabelModel) {
			status = true;
		} else {
			try {
				for (int i = 0; i < DEFAULT_SEGMENTS.length; i++) {
					Object parameter = model.computeParameter(
							DEFAULT_SEGMENTS[i], domain, source, target);
					Point2 result = model.createLabelLayout(
							DEFAULT_SEGMENTS[i].getLabelData(), domain, source,
							target, parameter);
					// Boxes are compared with tolerance 1.0, and the first mismatch ends the loop
					// with false.
					status = Point2.matches(DEFAULT_SEGMENTS[i], result, 1.0);

					if (ControlFlags.shortcutCompute) {
						return status;
					}

					if (!status) {
						status = false;
						return status;
					} else
						status = true;

				}
			} catch (UnsupportedOperationException e) {

				status = false;
				return status;
			}
		}

		return status;
	}

	/**
	 * Starts from the label's current placement: its model's layout at the current or default
	 * parameter, or the bare box when there is no model. With the first flag set, that placement
	 * alone is returned. The remaining two flags reach buildIfValid unchanged.
	 */
	static BendList buildCandidates(LayoutGraph g, Edge edge,
			LabelCandidate spec, LabelModel compatibleModel, boolean diagrams,
			boolean box, boolean snap) {

		BendList result = new BendList();

		LabelPath path = g.labelPathOf(edge);
		NodeBounds2 source = g.boundsOf(edge.source());
		NodeBounds2 target = g.boundsOf(edge.target());
		LabelModel model = spec.getModel();

		Object parameter = spec.getParameter() == null && model != null ? model
				.createDefaultParameter() : spec.getParameter();

		Point2 location = model == null ? spec.getBox()
				: model.createLabelLayout(spec.getBox().getLabelData(), path, source,
						target, parameter);

		Cursor2 cursor;

		if (diagrams) {
			result.add(new PlacedLabel(location, parameter, spec, true));
			if (!ControlFlags.shortcutCompute) {
				return result;
			}
		}

		if (compatibleModel != null && compatibleModel != model) {
			// Sample with the other model, then map the results back onto the label's own model.
			Point2 box2 = spec.getBox();
			// The other model's parameter is derived from the label's current location, so the
			// temporary spec starts where the label already is.
			Object param2 = compatibleModel.computeParameter(location, path, source, target);
			LabelCandidate spec2 = createSpec(box2, compatibleModel, param2, spec
					.getSideConstraints());

			BendList layers2 = buildIfValid(g, edge, spec2, compatibleModel, box, snap);
			cursor = layers2.cursor();
			while (cursor.hasMore()) {

				PlacedLabel lay = (PlacedLabel) cursor.current();
				if (ControlFlags.shortcutCompute) {
					return result;
				}

				result.add(rebuildCandidate(lay, spec, model, path,
						source, target));
				cursor.advance();

			}

		} else {
			BendList layers = buildIfValid(g, edge, spec, model, box,
					snap);
			result.addAll(layers);
		}

		return result;
	}

	/**
	 * Computes the given model's parameter for the sample's position and lays the box out again
	 * from it. The stored box is therefore one that model itself produces, and the flip flag
	 * carries over.
	 */
	private static PlacedLabel rebuildCandidate(PlacedLabel lay,
			LabelCandidate spec, LabelModel compatibleModel, LabelPath path,
			NodeBounds2 source, NodeBounds2 target) {
		Object param2 = compatibleModel.computeParameter(lay.getPosition(),
				path, source, target);
		Point2 box2 = compatibleModel.createLabelLayout(
				lay.getPosition().getLabelData(), path, source, target, param2);
		return new PlacedLabel(box2, param2, spec, lay.isFlipped());
	}

	/**
	 * Builds a temporary candidate that shares the box and side constraints but carries another
	 * model and parameter.
	 */
	private static LabelCandidate createSpec(Point2 box, LabelModel model,
			Object parameter, LabelSideConstraints constraints) {
		MutableLabelCandidate spec2 = new MutableLabelCandidate();
		spec2.setModel(model);
		spec2.setParameter(parameter);
		spec2.setSideConstraints(constraints);
		spec2.setBox(box);
		return spec2;
	}

	/**
	 * Its two flags pass in order to buildSamples, where the first steers variant choice and the
	 * second enables snapping.
	 */
	private static BendList buildIfValid(LayoutGraph g, Edge edge,
			LabelCandidate spec, LabelModel model, boolean diagrams, boolean box) {

		LabelPath path = g.labelPathOf(edge);
		NodeBounds2 source = g.boundsOf(edge.source());
		NodeBounds2 target = g.boundsOf(edge.target());

		BendList layers;
		if (model == null || checkAllSegments(model, path, source, target)) {
			layers = buildSamples(g, edge, spec, diagrams, box);
		} else {
			layers = model.createLayers(spec, path, source, target);
		}
		return layers;
	}

	private static BendList buildSamples(LayoutGraph g, Edge edge,
			LabelCandidate spec, boolean diagrams, boolean box) {

		Rect source = NodeBounds.rectOf(g, edge.source());
		Rect target = NodeBounds.rectOf(g, edge.target());
		NodeBounds2 sourceBox = g.boundsOf(edge.source());
		NodeBounds2 targetBox = g.boundsOf(edge.target());
		LabelPath path = g.labelPathOf(edge);
		Path boundingSegments = BoundsValidator.buildPath(path, sourceBox,
				targetBox, 0);

		BendList result = new BendList();

		Segment segment;

		boolean intersections = false;

		// A path with no segments gives no candidates.
		if (boundingSegments.size() == 0) {
			return result;
		}

		Point2 labelBox = spec.getBox();
		if (labelBox.getWidth() == 0 || labelBox.getHeight() == 0) {
			// An empty box is placed directly by its model.
			NodeLabelData data = spec.getBox().getLabelData();
			Object parameter = spec.getParameter();
			Point2 location = spec.getModel().createLabelLayout(data, path,
					sourceBox, targetBox, parameter);

			result.add(new PlacedLabel(location, parameter, spec,
					intersections));
			return result;
		}

		LabelSideConstraints constraints = spec.getSideConstraints();
		// The threshold is at least 100; for example, a path 800 long gives 160.
		double distance = computeThreshold(boundingSegments);
		int skip = computeStep(g, boundingSegments);

		// Indices run from 0 to size()-2, matching the size()-1 divisor in computeStep.
		for (int i = 0; i < boundingSegments.size() - 1; i++) {
			segment = boundingSegments.getSegment(i);

			// Zero-length segments have no direction to sample along and are skipped.
			if (segment.length() > 0.0) {
				Variant[] variants = chooseVariants(constraints, segment,
						diagrams);
				for (int j = 0; j < variants.length; j++) {
					Variant f = variants[j];
					Point2[] segments = buildSegments(spec, segment, f);

					if (ControlFlags.shortcutCompute) {
						return result;
					}

					for (int k = 0; k < segments.length; k++) {
						Point2 result2 = segments[k];
						double[] offsets = sampleOffsets(result2, segment, f,
								skip);

						if (ControlFlags.shortcutCompute) {
							return result;
						}

						for (int l = 0; l < offsets.length; l++) {
							// A fresh Point2 is built from the prototype for each offset before it
							// is moved.
							Point2 result3 = new Point2(result2);

							// Each offset is a fraction of the segment, so 0.5 places the sample
							// point at its midpoint.
							Ray scaled = segment.getRay();
							scaled.scale(offsets[l]);
							Point2D2 point = Ray.add(segment.start(), scaled);
							placeLabel(result3, segment, point, f);

							if (ControlFlags.shortcutCompute) {
								return result;
							}

							// Snapping happens before the distance filter, so distances are
							// measured from the snapped box.
							if (box) {
								BoundsValidator.snap(result3);
							}

							// Keep only candidates near an allowed end node.
							double bound = distance;
							boolean outside = true;
							if (constraints.allowsSourceBound()) {
								outside = false;
								bound = Math.min(bound, distanceTo(source, result3));
							}

							if (constraints.allowsTargetBound()) {
								outside = false;
								bound = Math.min(bound, distanceTo(target, result3));
							}

							if (outside || bound < 100) {
								// With no model, the candidate carries a null parameter.
								Object p = spec.getModel() == null ? null : spec.getModel().computeParameter(
										result3, path, sourceBox, targetBox);
								PlacedLabel lay = new PlacedLabel(result3, p,
										spec, constraints.isCentered());
								lay.setScore(alignmentScore(lay, constraints, f));
								result.add(lay);
							}

							if (ControlFlags.shortcutCompute) {
								return result;
							}

						}

						if (ControlFlags.shortcutCompute) {
							return result;
						}
					}
					if (ControlFlags.shortcutCompute) {
						return result;
					}

				}
			}
		}

		return result;
	}

	// Sample budget per segment, smaller for larger graphs.
	private static int computeStep(LayoutGraph g, Path boundingSegments) {
		// Example: a path of size 4 gives floor(30/3) = 10; in a graph of more than 100 nodes it
		// gives floor(15/3) = 5. The result never drops below 5. With a path of size 1, the double
		// division yields infinity and the cast gives Integer.MAX_VALUE, but no segment is then
		// sampled.
		int skip = (int) Math
				.floor(30.0 / (boundingSegments.size() - 1));
		if (g.nodeCount() > 100) {
			skip = (int) Math.floor(15.0
					/ (boundingSegments.size() - 1));
			if (!ControlFlags.shortcutCompute) {
				return Math.max(skip, 5);
			}

		}
		if (g.nodeCount() > 500) {
			skip = (int) Math.floor(10.0
					/ (boundingSegments.size() - 1));
		}
		return Math.max(skip, 5);
	}

	/**
	 * The threshold is a fifth of the path length but at least 100: length 1000 gives 200, and
	 * length 300 gives 100.
	 */
	private static double computeThreshold(Path boundingSegments) {
		return Math.max(100.0, boundingSegments.length() * 0.2);
	}

	/**
	 * Scale, count and offset are set from the array length alone, so the assigners rely on the
	 * order collectVariants returns: the centred variant first, then pairs.
	 */
	private static Variant[] chooseVariants(LabelSideConstraints constraints,
			Segment segment, boolean diagrams) {
		Variant[] variants = collectVariants(constraints, segment, diagrams);
		assignScales(variants);
		assignCounts(variants);
		assignOffsets(variants, constraints);
		return variants;
	}

	private static Variant[] collectVariants(
			LabelSideConstraints constraints, Segment segment,
			boolean diagrams) {

		boolean pointsLeft;
		boolean pointsRight;
		boolean pointsUp;
		boolean pointsDown;
		boolean horizontal;
		boolean below;
		boolean above;
		boolean left;
		boolean right;
		boolean center;
		boolean overlayLeft;
		boolean overlayRight;

		// The sign of dx is tested exactly, while dy uses EPSILON, so a segment is horizontal when
		// |dy| <= EPSILON.
		pointsLeft = segment.dx() < 0.0;
		pointsRight = segment.dx() > 0.0;
		pointsUp = segment.dy() < -EPSILON;
		pointsDown = segment.dy() > EPSILON;
		horizontal = !pointsUp && !pointsDown;

		above = constraints.allowsTop();
		below = constraints.allowsBottom();
		left = constraints.allowsLeft();
		right = constraints.allowsRight();
		center = constraints.isCentered();

		// Both middle flags come from allowsMiddle, letting the left first-kind test and the right
		// third-kind test pass whenever middle is allowed and diagrams is false.
		overlayRight = constraints.allowsMiddle();
		overlayLeft = constraints.allowsMiddle();

		// A capacity of five fits the centred variant plus one pair from each labelled block.
		Variant[] variants = new Variant[5];
		int add = 0;

		if (center) {
			variants[add++] = new Variant(KIND_SECOND, false);
		}

		// Only one side is taken for each kind.
		firstKind: {
			// Example: with diagrams false and a rightward horizontal segment, allowing right and
			// bottom adds a reversed KIND_FIRST pair. With center and middle off, that pair is the
			// whole result, and its offsets become 0 and the gap.
			if (right && (diagrams && (pointsDown || horizontal) || !diagrams
					&& (pointsDown && (above || below) || pointsRight
							&& horizontal && below || pointsLeft && horizontal
								&& above))) {
				variants[add++] = new Variant(KIND_FIRST, true);
				variants[add++] = new Variant(KIND_FIRST, true);
				if (!ControlFlags.shortcutCompute) {
					break firstKind;
				}
			}
			if (left && (diagrams && pointsUp || !diagrams
					&& (overlayLeft || pointsUp && (above || below)
							|| pointsRight && horizontal && above || pointsLeft
							&& horizontal && below))) {
				variants[add++] = new Variant(KIND_FIRST, false);
				variants[add++] = new Variant(KIND_FIRST, false);
			}
		}

		thirdKind: {
			if (right && (diagrams && pointsUp || !diagrams
					&& (overlayRight || pointsUp && (above || below)
							|| pointsRight && horizontal && above || pointsLeft
							&& horizontal && below))) {
				variants[add++] = new Variant(KIND_THIRD, false);
				variants[add++] = new Variant(KIND_THIRD, false);
				if (!ControlFlags.shortcutCompute) {
					break thirdKind;
				}
			}
			if (left && (diagrams && (pointsDown || horizontal) || !diagrams
					&& (pointsDown && (above || below) || pointsRight
							&& horizontal && below || pointsLeft && horizontal
								&& above))) {
				variants[add++] = new Variant(KIND_THIRD, true);
				variants[add++] = new Variant(KIND_THIRD, true);
			}
		}

		// When no constraint matched, the full default set is used: the centred variant, two
		// first-kind and two third-kind.
		if (add == 0) {
			variants[add++] = new Variant(KIND_SECOND, false);
			variants[add++] = new Variant(KIND_FIRST, false);
			variants[add++] = new Variant(KIND_FIRST, false);
			variants[add++] = new Variant(KIND_THIRD, false);
			variants[add++] = new Variant(KIND_THIRD, false);
			if (!ControlFlags.shortcutCompute) {
				return variants;
			}

		}

		// The array is trimmed to the used length, because the assigners key on array length.
		if (add < 5) {
			Variant[] assigned = new Variant[add];
			for (int i = 0; i < add; i++) {
				assigned[i] = variants[i];
				if (ControlFlags.shortcutCompute) {
					return variants;
				}

			}
			return assigned;
		}
		return variants;
	}

	/**
	 * With five variants (the centred one, then two pairs), the second of each pair gets scale
	 * 2.0, which halves how many samples fit its segment. Shorter arrays all use 1.0.
	 */
	private static void assignScales(Variant[] variants) {
		if (variants.length < 5) {
			for (int i = 0; i < variants.length; i++) {
				Variant.setScale(variants[i], 1.0);
				if (ControlFlags.shortcutCompute) {
					return;
				}

			}
			return;
		}
		if (variants.length == 5) {
			Variant.setScale(variants[0], 1.0);
			Variant.setScale(variants[1], 1.0);
			Variant.setScale(variants[2], 2.0);
			Variant.setScale(variants[3], 1.0);
			Variant.setScale(variants[4], 2.0);
		}
	}

	/**
	 * With five variants, the first of each pair gets count 1, which pads sampleOffsets by one
	 * step at both ends. For example, 5 samples with padding give step 1/6 and offsets 1/6 to 5/6.
	 */
	private static void assignCounts(Variant[] variants) {
		if (variants.length < 5) {
			for (int i = 0; i < variants.length; i++) {
				Variant.setCount(variants[i], 0);
				if (ControlFlags.shortcutCompute) {
					return;
				}

			}
			return;
		}
		if (variants.length == 5) {
			Variant.setCount(variants[0], 0);
			Variant.setCount(variants[1], 1);
			Variant.setCount(variants[2], 0);
			Variant.setCount(variants[3], 1);
			Variant.setCount(variants[4], 0);
		}
	}

	private static void assignOffsets(Variant[] variants,
			LabelSideConstraints constraints) {

		// A gap of zero or less falls back to 40; otherwise the gap is rounded up, so 12.3 gives
		// 13.
		int offset = constraints.getGap() <= 0 ? 40 : (int) Math
				.ceil(constraints.getGap());
		if (variants.length == 1) {
			Variant.setOffset(variants[0], 0);
			if (!ControlFlags.shortcutCompute) {
				return;
			}

		}
		// Within each pair the first variant hugs the segment with offset 0 and the second sits at
		// the gap. A length of 3 is the centred variant plus one pair.
		if (variants.length == 2) {
			Variant.setOffset(variants[0], 0);
			Variant.setOffset(variants[1], offset);
			if (!ControlFlags.shortcutCompute) {
				return;
			}

		}
		if (variants.length == 3) {
			Variant.setOffset(variants[0], 0);
			Variant.setOffset(variants[1], 0);
			Variant.setOffset(variants[2], offset);
			if (!ControlFlags.shortcutCompute) {
				return;
			}

		}
		if (variants.length == 4) {
			Variant.setOffset(variants[0], 0);
			Variant.setOffset(variants[1], offset);
			Variant.setOffset(variants[2], 0);
			Variant.setOffset(variants[3], offset);
			if (!ControlFlags.shortcutCompute) {
				return;
			}

		}
		if (variants.length == 5) {
			Variant.setOffset(variants[0], 0);
			Variant.setOffset(variants[1], 0);
			Variant.setOffset(variants[2], offset);
			Variant.setOffset(variants[3], 0);
			Variant.setOffset(variants[4], offset);
		}
	}

	private static boolean isInside(Rect rect, Point2 result) {
		return Point2.within(result, rect, 0.0);
	}

	private static double distanceTo(Rect rect, Point2 point) {
		return DistanceUtil.distance(rect, point);
	}

	private static double alignmentScore(PlacedLabel lay,
			LabelSideConstraints constraints, Variant f) {
		double score = 0.0;
		// A score of 1.0 marks variants whose offset equals the requested gap, or 0 when centred;
		// a negative gap scores every variant 1.0. Example: a gap of 12 gives offset 12 to the
		// second of each pair, and only those score.
		double alignment = constraints.isCentered() ? 0.0 : constraints
				.getGap();
		if (alignment < 0.0
				|| Math.abs(alignment - Variant.getOffset(f)) < EPSILON) {
			score = 1.0;
		}
		return score;
	}

	private static Point2 makeSegment(NodeLabelData data, Ray escape,
			double rotation) {
		// A zero rotation keeps the escape ray itself; the box is built at ORIGIN and placed
		// later.
		Ray rotated = rotation != 0 ? escape.rotate(rotation) : escape;
		return new Point2(ORIGIN, data, rotated);
	}

	private static Point2[] buildSegments(LabelCandidate spec, Segment segment,
			Variant f) {
		// Centred variants and the first-kind unreversed or third-kind reversed variants get at
		// most an upright and a perpendicular prototype. The others combine upright or
		// perpendicular with the positive or negative angle and with an extra half turn, giving up
		// to eight.
		List result = new ArrayList();
		NodeLabelData data = spec.getBox().getLabelData();
		Ray escape = segment.getRay();
		LabelSideConstraints constraints = spec.getSideConstraints();
		double rotation = constraints.getAngle();
		// The segment direction turned a quarter turn and normalized, used as the perpendicular
		// orientation.
		Ray left = escape.rotate(-Math.PI / 2);
		left.normalize();

		if (Variant.getType(f) == KIND_SECOND || Variant.getType(f) == KIND_FIRST
				&& !Variant.isReversed(f) || Variant.getType(f) == KIND_THIRD
				&& Variant.isReversed(f)) {

			if (constraints.allowsUp()) {
				result.add(makeSegment(data, UP_VECTOR, rotation));
			}
			if (constraints.allowsSide()) {
				result.add(makeSegment(data, left, rotation));
			}
			if (ControlFlags.shortcutCompute) {
				return (Point2[]) result.toArray(new Point2[result.size()]);
			}

		} else {

			if (constraints.allowsUp()) {
				if (constraints.allowsPositive()) {
					if (constraints.allowsFirst()) {
						result.add(makeSegment(data, UP_VECTOR, rotation));
					}
					if (constraints.allowsSecond()) {
						result.add(makeSegment(data, UP_VECTOR, rotation + Math.PI));
					}
				}
				if (constraints.allowsNegative()) {
					if (constraints.allowsFirst()) {
						result.add(makeSegment(data, UP_VECTOR, -rotation));
					}
					if (constraints.allowsSecond()) {
						result.add(makeSegment(data, UP_VECTOR, -rotation + Math.PI));
					}
				}
			}
			if (constraints.allowsSide()) {
				if (constraints.allowsPositive()) {
					if (constraints.allowsFirst()) {
						result.add(makeSegment(data, left, rotation));
					}
					if (constraints.allowsSecond()) {
						result.add(makeSegment(data, left, rotation + Math.PI));
					}
				}
				if (constraints.allowsNegative()) {
					if (constraints.allowsFirst()) {
						result.add(makeSegment(data, left, -rotation));
					}
					if (constraints.allowsSecond()) {
						result.add(makeSegment(data, left, -rotation + Math.PI));
					}
				}
			}
		}

		// When no orientation is allowed, one upright box at the constraint angle is still
		// sampled.
		if (result.size() == 0) {
			return new Point2[] { makeSegment(data, UP_VECTOR, rotation) };
		}
		return (Point2[]) result.toArray(new Point2[result.size()]);
	}

	// Moves the box off the segment by the variant's offset, then back until it touches.
	private static void placeLabel(Point2 box, Segment segment,
			Point2D2 point, Variant f) {
		// A centred variant is located at the sample point and not pushed off.
		if (Variant.getType(f) == KIND_SECOND) {
			box.setLocation(point.x, point.y);
			if (!ControlFlags.shortcutCompute) {
				return;
			}

		}

		// The unit normal of the segment: the box is moved off the line, not along it.
		Ray n = Ray.perpendicular(segment.getRay());
		n.normalize();
		// KIND_FIRST uses the opposite normal, so the two kinds land on opposite sides.
		if (Variant.getType(f) == KIND_FIRST) {
			n = new Ray(-n.x(), -n.y());
		}
		// The push is offset + width + height, at least the box diagonal, before the box is pulled
		// back.
		n.scale(Variant.getOffset(f) + box.getWidth() + box.getHeight());
		Point2D2 next = Ray.add(point, n);
		box.setLocation(next.x, next.y);

		double minDistance = minDistance(segment, Point2.corners(box));

		n = new Ray(-n.x(), -n.y());
		n.normalize();
		// The box moves back by the nearest corner's distance minus the offset. Example: offset
		// 40, width 30 and height 10 push it 80; if the nearest corner is then 65 from the line,
		// it moves back 25, leaving that corner 40 away.
		n.scale(minDistance - Math.abs(Variant.getOffset(f)));
		next = Ray.add(next, n);
		box.setLocation(next.x, next.y);
	}

	private static double minDistance(Segment firstSegment,
			Point2D2[] borderSegments) {
		// Distances are to the infinite line through the segment; an empty array gives
		// Double.MAX_VALUE.
		double minDistance = Double.MAX_VALUE;
		for (int i = 0; i < borderSegments.length; i++) {
			double dist = distanceToLine(firstSegment, borderSegments[i]);

			if (ControlFlags.shortcutCompute) {
				return dist;
			}

			if (dist < minDistance) {
				minDistance = dist;
			}
			if (ControlFlags.shortcutCompute) {
				return minDistance;
			}

		}
		return minDistance;
	}

	// Relative positions along the segment, an odd count between 3 and maxCount.
	private static double[] sampleOffsets(Point2 box,
			Segment boundaryBoxSegments, Variant variant, int maxCount) {

		// The diameter is twice the distance from the box centre to its border along the segment
		// direction. For example, a 30 by 10 box on a horizontal segment gives 30, and when no
		// border intersection is found it falls back to 1.
		Point2D2 boxCenter = box.getCenter();
		Ray direction = boundaryBoxSegments.getRay();
		direction.normalize();
		direction.scale(Math.max(box.getWidth(), box.getHeight()));
		Point2D2 directionCenter = Ray.add(boxCenter, direction);
		Point2D2 intersection = Point2.intersection(box, new Segment(
				boxCenter, directionCenter), 0.0);
		double diameter = intersection != null ? 2.0 * Point2D2.distance(
				boxCenter, intersection) : 1;

		double segmentLength = boundaryBoxSegments.length();

		// Example: a segment 200 long, scale 1 and diameter 30 gives floor(200/30) = 6, clamped to
		// at least 3 and at most maxCount, then raised to 7 because it is even.
		int count = Math.min(
				Math.max(
						(int) Math.floor(segmentLength
								/ (diameter * Variant.getScale(variant))),
								3),
								maxCount);

		if (count % 2 == 0) {
			count++;
		}

		// Padding adds two steps to the divisor, so the samples stay inside the segment ends.
		double step = 1.0 / (count - 1 + 2 * Variant.getCount(variant));
		double[] offsets = new double[count];

		int i = 0;
		for (int j = Variant.getCount(variant); j < count
				+ Variant.getCount(variant); j++) {

			offsets[i++] = step * j;
			if (ControlFlags.shortcutCompute) {
				return offsets;
			}
			if (ControlFlags.shortcutCompute) {
				return offsets;
			}

		}
		// Without padding, the last offset is set to exactly 1 so that rounding cannot leave the
		// segment end unsampled.
		if (Variant.getCount(variant) == 0) {
			offsets[count - 1] = 1;
		}
		return offsets;
	}

	// Distance from the point to the line through the segment.
	private static double distanceToLine(Segment boundaryBoxSegment,
			Point2D2 result3) {
		Point2D2 p1 = boundaryBoxSegment.start();
		Point2D2 p2 = boundaryBoxSegment.getEnd();

		double v1 = p2.x - p1.x;
		double v2 = p2.y - p1.y;

		double p1p2x = result3.x - p1.x;
		double p1p2y = result3.y - p1.y;

		// pq is the dot product with the segment vector. Subtracting pq²/|v|² from the squared
		// length leaves the squared perpendicular distance, which is clamped at 0 against
		// rounding.
		double pq = p1p2x * v1 + p1p2y * v2;

		double pp = p1p2x * p1p2x + p1p2y * p1p2y - pq * pq / (v1 * v1 + v2 * v2);

		if (pp < 0) {
			pp = 0;
		}

		return Math.sqrt(pp);
	}

	/**
	 * Holds a variant's kind and side flag, plus the scale, count and offset that chooseVariants
	 * assigns after construction; all access goes through the static helpers.
	 */
	private static class Variant {
		private byte type;
		private boolean reversed;
		private double scale;
		private int count;
		private int offset;

		private Variant(byte type, boolean reversed) {
			this.type = type;
			this.reversed = reversed;
		}

		static int setOffset(Variant f, int offset) {
			f.offset = offset;
			return offset;
		}

		static double setScale(Variant f, double scale) {
			f.scale = scale;
			return scale;
		}

		static int setCount(Variant f, int count) {
			f.count = count;
			return count;
		}

		static int getOffset(Variant f) {
			return f.offset;
		}

		static byte getType(Variant f) {
			return f.type;
		}

		static boolean isReversed(Variant f) {
			return f.reversed;
		}

		static double getScale(Variant variant) {
			return variant.scale;
		}

		static int getCount(Variant variant) {
			return variant.count;
		}
	}
}
