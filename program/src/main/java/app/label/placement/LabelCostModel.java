/*
 * Scores label candidates for placement. The constructor numbers every candidate of every job and
 * precomputes two geometric penalties per candidate, while three overlap sums are filled later
 * through the accumulate methods. costOf combines the context's weight, overlap area and distance
 * with these stored values and the size of the owning job's candidate list. It divides that total
 * by a norm built from the weights and can blend in a second cost function. Indices are fixed at
 * construction, so only contexts that were in the jobs' result lists at that point can be scored.
 */
package app.label.placement;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.base.Node2;
import app.geom.Path;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.PointIterator;
import app.geom.Rect;
import app.geom.Segment;
import app.geom.SegmentIterator;
import app.graph.LabelCandidate;
import app.graph.LabelGeometry;
import app.graph.LabelSideConstraints;
import app.graph.LayoutGraph;
import app.graph.NodeBounds;
import app.graph.PlacementContext;
import app.graph.PlacementCostFunction;

import java.util.HashMap;
import java.util.Map;

class LabelCostModel implements PlacementCostFunction
{
	static final double labelMargin = 15.0;
	static final double maxDistance = 100.0;
	private double overlapWeight = 3.0;
	private double lineWeight = 3.0;
	private double distanceWeight = 1.5;
	private double anchorWeight = 1.0;
	private double leaderWeight = 2.0;
	private double conflictWeight = 1.0;
	private double boundaryWeight = 1.0;
	private double clusterWeight = 1.0;
	/**
	 * Share of the smoothing model's cost blended into costOf; setSmoothing keeps it within 0 to
	 * 1.
	 */
	private double smoothing = 0.1;
	/**
	 * Maps each candidate context to its slot in the per-candidate arrays; candidateOwner maps it
	 * to the job whose results held it.
	 */
	private Map candidateIndex = new HashMap();
	private Map candidateOwner = new HashMap();
	/**
	 * Per-candidate overlap sums, added to by the accumulate methods and read by costOf.
	 */
	private double[] leftOverlap;
	private double[] rightOverlap;
	private double[] topOverlap;
	private double maxArea;
	/**
	 * minDistances holds each candidate's boundaryPenalty and maxDistances its edgeOverlapPenalty.
	 */
	private double[] minDistances;
	private double[] maxDistances;
	private PlacementCostFunction smoothingModel;
	private static final double maxShift = 100.0;

	public double getSmoothing()
	{
		return smoothing;
	}

	public void setSmoothing(double factor)
	{
		// Out-of-range factors are clamped, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
		if(factor < 0.0)
		{
			smoothing = 0.0;
		}
		else if(factor > 1.0)
		{
			smoothing = 1.0;
		}
		else
		{
			smoothing = factor;
		}
	}

	public LabelCostModel(PlacementJob[] jobs, LayoutGraph g)
	{
		maxArea = maxLabelArea(jobs);
		// Order matters: indexCandidates fixes the array length and the indices that
		// initialiseCosts and the accumulate methods look up.
		int num = indexCandidates(jobs);
		leftOverlap = new double[num];
		rightOverlap = new double[num];
		topOverlap = new double[num];
		minDistances = new double[num];
		maxDistances = new double[num];
		initialiseCosts(jobs, g);
	}

	public double getOverlapWeight()
	{
		return overlapWeight;
	}

	public void setOverlapWeight(double weight)
	{
		overlapWeight = weight;
	}

	public double getBoundaryWeight()
	{
		return boundaryWeight;
	}

	public void setBoundaryWeight(double weight)
	{
		boundaryWeight = weight;
	}

	/**
	 * The line-weight accessors read and write distanceWeight, which scales the context distance
	 * in costOf; the distance and anchor accessors below map to anchorWeight and lineWeight.
	 */
	public double getLineWeight()
	{
		return distanceWeight;
	}

	public void setLineWeight(double weight)
	{
		distanceWeight = weight;
	}

	public double getDistanceWeight()
	{
		return anchorWeight;
	}

	public void setDistanceWeight(double weight)
	{
		anchorWeight = weight;
	}

	public double getLeaderWeight()
	{
		return leaderWeight;
	}

	public void setLeaderWeight(double weight)
	{
		leaderWeight = weight;
	}

	public double getConflictWeight()
	{
		return conflictWeight;
	}

	public void setConflictWeight(double weight)
	{
		conflictWeight = weight;
	}

	public double getClusterWeight()
	{
		return clusterWeight;
	}

	public void setClusterWeight(double weight)
	{
		clusterWeight = weight;
	}

	public double getAnchorWeight()
	{
		return lineWeight;
	}

	public void setAnchorWeight(double weight)
	{
		lineWeight = weight;
	}

	public double costOf(PlacementContext context)
	{
		double result = 0.0;
		double overlap = overlapWeight * context.getOverlapArea();
		double lineOverlap = distanceWeight * context.getDistance();
		double graphConflict = conflictWeight;
		double leader = leaderWeight;
		double nodalLine = anchorWeight;
		double boundary = boundaryWeight;
		double cluster = clusterWeight;
		double weight = lineWeight;
		// The norm sums every weight plus the two context-scaled terms; with default weights and
		// zero overlap area and distance it is 9.
		double norm = result + overlap + lineOverlap + graphConflict + leader + nodalLine + boundary + cluster + weight;

		if(norm == 0.0)
		{
			return 0.0;
		}
		else
		{
			result = context.getWeight() * clusterWeight;
			// A context not indexed at construction has no entry here, so unboxing it throws a
			// NullPointerException.
			int myindex = ((Integer)candidateIndex.get(context)).intValue();
			result = result + maxDistances[myindex] * conflictWeight + minDistances[myindex] * boundaryWeight;
			// Each overlap factor is 1 minus the accumulated sum while that sum is at most 1, and
			// 0 above it, e.g. a sum of 0.4 keeps 60 percent of the term; a negative sum, which
			// rightOverlap can reach, lifts the factor above 1.
			result = result + (topOverlap[myindex] > 1.0? 0.0: 1.0 - topOverlap[myindex]) * distanceWeight * context.getDistance();
			result = result + (leftOverlap[myindex] > 1.0? 0.0: 1.0 - leftOverlap[myindex]) * overlapWeight * context.getOverlapArea();
			result = result + (rightOverlap[myindex] > 1.0? 0.0: 1.0 - rightOverlap[myindex]) * lineWeight;
			PlacementJob job = (PlacementJob)candidateOwner.get(context);
			// Fewer alternatives make a candidate dearer: a job with 4 candidates adds 0.25 times
			// leaderWeight, a job with one adds the full weight.
			result = result + 1.0 / job.getResults().size() * leaderWeight;
			// maxArea comes from first candidates only, so a later, larger candidate can give a
			// ratio above 1.
			result = result + context.getBox().width() * context.getBox().height() / maxArea * anchorWeight;
			result = result / norm;

			if(smoothingModel != null && smoothing > 0.0)
			{
				double actual = smoothingModel.costOf(context);
				// With smoothing 0.1 the result is 10 percent of the other model's cost and 90
				// percent of this one.
				result = actual * smoothing + result * (1.0 - smoothing);
			}

			return result;
		}
	}

	/**
	 * Gives edge-label candidates a closeness score in [0,1], and other owners 0. It takes the
	 * smallest distance from any box corner to any path segment and compares it with the requested
	 * side distance, with a negative distance treated as 0. For example, desired 10 and found 35
	 * give 1 - 25/100 = 0.75, and a gap over 100 gives 0.
	 */
	private double boundaryPenalty(LayoutGraph g, PlacementContext candidate)
	{
		LabelGeometry geom = (LabelGeometry) candidate.getOwner();

		if(geom instanceof LabelCandidate)
		{
			Point2D2[] vertices = Point2.corners(candidate.getBox());
			Edge e = resolveFeature(geom, g);
			Path path = g.edgePath(e);
			double distance = Double.MAX_VALUE;
			PointIterator iter = path.points();
			// Segments join consecutive path points; a path yielding no segment leaves distance at
			// MAX_VALUE and the score at 0.
			Point2D2 temp = iter.current();

			for(iter.advance(); iter.hasNext(); iter.advance())
			{
				Segment seg = new Segment(temp, iter.current());

				for(int i = 0; i < vertices.length; ++i)
				{
					double dist = DistanceUtil.distance(seg, vertices[i]);

					if(dist < distance)
					{
						distance = dist;
					}
				}

				temp = iter.current();
			}

			double value = Math.abs(distance - Math.max(0.0, ((LabelCandidate)geom).getSideConstraints().getDistance()));
			return value > 100.0? 0.0: 1.0 - value / 100.0;
		}
		else
		{
			return 0.0;
		}
	}

	private double totalLength(LayoutGraph g, Edge e)
	{
		double result = 0.0;

		for(SegmentIterator iter = g.edgePath(e).segments(); iter.hasNext(); iter.advance())
		{
			result += iter.current().length();
		}

		return result;
	}

	private static Edge resolveFeature(LabelGeometry geom, LayoutGraph g)
	{
		return g.edgeOf((LabelCandidate)geom);
	}

	/**
	 * Returns 1 when all or none of source, middle and target are allowed, or when the box lies
	 * within loffs of an allowed end node; otherwise it returns 1 minus the product of the
	 * distance ratios.
	 */
	private double edgeOverlapPenalty(LayoutGraph g, PlacementContext candidate)
	{
		LabelGeometry geom = (LabelGeometry) candidate.getOwner();

		if(!(geom instanceof LabelCandidate))
		{
			return 0.0;
		}
		else
		{
			LabelSideConstraints constr = ((LabelCandidate)geom).getSideConstraints();

			if(constr.allowsSource() && constr.allowsMiddle() && constr.allowsTarget() || !constr.allowsSource() && !constr.allowsMiddle() && !constr.allowsTarget())
			{
				return 1.0;
			}
			else
			{
				double result = 1.0;
				Edge feature = resolveFeature(geom, g);
				double ilength = totalLength(g, feature);
				double loffs = 15.0 + Math.max(0.0, constr.getDistance());
				// Example: an edge of length 1000 gives mdist 200. With only the source allowed,
				// constraint distance 0 and a source gap of 50, loffs is 15, the factor is 0.25
				// and the score 0.75.
				double mdist = Math.max(100.0, ilength * 0.2);
				Point2 lpos = candidate.getBox();

				if(constr.allowsSource())
				{
					double dist = DistanceUtil.distance(NodeBounds.shapeOf(g, feature.getSource()), lpos);

					if(dist <= loffs)
					{
						return 1.0;
					}

					if(dist < mdist)
					{
						result = result * (dist / mdist);
					}
				}

				if(constr.allowsTarget())
				{
					double dist = DistanceUtil.distance(NodeBounds.shapeOf(g, feature.getTarget()), lpos);

					if(dist <= loffs)
					{
						return 1.0;
					}

					if(dist < mdist)
					{
						result = result * (dist / mdist);
					}
				}

				if(constr.allowsMiddle())
				{
					Path path = g.edgePath(feature);
					// The middle reference is the midpoint of the segment at index
					// floor((size-1)/2), e.g. 2 for size 5; this ratio is not capped, so a
					// midpoint farther away than mdist pushes the score below 0.
					Segment seg = path.segmentAt((int)Math.floor((path.size() - 1) * 0.5));
					double dist = DistanceUtil.distance(lpos, Point2D2.midpoint(seg.start(), seg.end()));
					result = result * (dist / mdist);
				}

				return 1.0 - result;
			}
		}
	}

	/**
	 * Must run after indexCandidates, since it looks up each candidate's index.
	 */
	private void initialiseCosts(PlacementJob[] elements, LayoutGraph g)
	{
		for(int i = 0; i < elements.length; ++i)
		{
			for(Cursor2 c = elements[i].getResults().cursor(); c.hasNext(); c.advance())
			{
				PlacementContext candidate = (PlacementContext)c.current();
				int pos = ((Integer)candidateIndex.get(candidate)).intValue();
				minDistances[pos] = boundaryPenalty(g, candidate);
				maxDistances[pos] = edgeOverlapPenalty(g, candidate);
			}
		}
	}

	/**
	 * Numbers candidates consecutively in job order and then cursor order, and returns the count;
	 * a context met twice keeps its later index, though both visits raise the count.
	 */
	private int indexCandidates(PlacementJob[] element)
	{
		int result = 0;

		for(int i = 0; i < element.length; ++i)
		{
			PlacementJob elem = element[i];

			for(Cursor2 c = elem.getResults().cursor(); c.hasNext(); c.advance())
			{
				PlacementContext candidate = (PlacementContext)c.current();
				candidateIndex.put(candidate, new Integer(result++));
				candidateOwner.put(candidate, elem);
			}
		}

		return result;
	}

	/**
	 * Measures only the first candidate of each job; empty jobs are skipped, and the result is 0
	 * when all are empty.
	 */
	private double maxLabelArea(PlacementJob[] element)
	{
		double result = 0.0;

		for(int i = 0; i < element.length; ++i)
		{
			BendList candidates = element[i].getResults();

			if(!candidates.isEmpty())
			{
				PlacementContext first = (PlacementContext)candidates.first();
				double area = first.getBox().width() * first.getBox().height();

				if(area > result)
				{
					result = area;
				}
			}
		}

		return result;
	}

	/**
	 * Each accumulate call adds to the candidate's running sum, so repeated calls for one context
	 * build up before costOf reads the total.
	 */
	void accumulateLeftOverlap(PlacementContext context, Node2 node, Rect box)
	{
		int myindex = ((Integer)candidateIndex.get(context)).intValue();
		double overl = PolygonOverlap.overlapRatio(context.getBox(), box);
		leftOverlap[myindex] += overl;
	}

	void accumulateRightOverlap(PlacementContext context, Node2 node, Rect box1, Rect box2)
	{
		int myindex = ((Integer)candidateIndex.get(context)).intValue();
		Point2 lpos = context.getBox();
		double overl1 = PolygonOverlap.overlapRatio(lpos, box1);
		double overl2 = PolygonOverlap.overlapRatio(lpos, box2);
		// Adds the change in overlap ratio from box1 to box2, which is negative when box2 overlaps
		// less.
		rightOverlap[myindex] += overl2 - overl1;
	}

	void accumulateTopOverlap(PlacementContext context, Edge edge, Segment segment)
	{
		int myindex = ((Integer)candidateIndex.get(context)).intValue();
		double overl = PolygonOverlap.lineOverlapRatio(context.getBox(), segment);

		// Halving needs the context to belong to a LabelCandidate and the edge's owning graph to
		// map that candidate to this same edge.
		if(context.getOwner() != null && context.getOwner() instanceof LabelCandidate)
		{
			LabelCandidate candidate = (LabelCandidate)context.getOwner();

			// overlap with the label's own edge counts half
			if(edge.getOwner() != null && edge.getOwner() instanceof LayoutGraph && edge.equals(((LayoutGraph)edge.getOwner()).edgeOf(candidate)))
			{
				overl /= 2.0;
			}
		}

		topOverlap[myindex] += overl;
	}

	public void setSmoothingModel(PlacementCostFunction model)
	{
		smoothingModel = model;
	}
}
