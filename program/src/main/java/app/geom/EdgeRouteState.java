/*
 * Holds the mutable routing state of one edge. Most values are kept twice, once per end, and a
 * boolean that is true for the source end picks between them. Besides the per-end option
 * collections, lists, and fixed, value and flag bits, it carries a node, a reversed mark, a
 * finished mark and an optional list of segments. Several methods are aliases: isLocked and
 * setLocked use the flag pair, segments returns getSegmentIterator, replaceEndSegment calls
 * addSegmentAt and setEnding calls setRoute.
 */
package app.geom;

import app.graph.PortOption;
import app.base.Cursor2;
import app.base.BendList;
import app.base.Edge;
import app.base.Node2;
import app.geom.Segment;
import app.geom.SegmentIterator;

import java.util.Collection;

class EdgeRouteState {
	
	/**
	 * Pairs a Route with one PortOption; both fields are public and can be reassigned.
	 */
	static class RoutePoint {
		
		public Route route;
		public PortOption point;
		
		public RoutePoint(Route route, PortOption target) {
			this.route = route;
			this.point = target;
		}		
	}

	int index;
	
	private Edge edge;
	private boolean reversed;
	private Node2 route;
	
	/**
	 * Created on demand by addSegment or setSegmentsFrom, so null here means no segment list
	 * exists yet.
	 */
	private BendList segments;
	private BendList sourceList;
	private BendList targetList;
	
	private boolean sourceFixed;
	private boolean targetFixed;
	
	private Collection sourcePoints;
	private Collection targetPoints;

	/**
	 * Every per-end boolean starts as false; these explicit initialisers match the defaults the
	 * other booleans get.
	 */
	private boolean sourceValue = false;
	private boolean targetValue = false;
	
	private boolean sourceFlag;
	private boolean targetFlag;

	private boolean finished;
	
	
	public EdgeRouteState(
							final Edge edge) {
		this.edge = edge;
	}
	
	
	public Edge getEdge() {
		return edge;	
	}
	
	public boolean getValue(final boolean source) {
		return source ? sourceValue : targetValue;
	}

	public void setValue(
						final boolean value,
						final boolean source) {
		if (source) {
			sourceValue = value;
		} else {
			targetValue = value;	
		}
	}
	
	public boolean getFlag(final boolean source) {
		return source ? sourceFlag : targetFlag;
	}
	
	public Collection getPoints(final boolean source) {
		return source ? sourcePoints : targetPoints;
	}
	
	public boolean isFixed(final boolean source) {
		return source ? sourceFixed : targetFixed;
	}
	
	public BendList getList(final boolean source) {
		return source ? sourceList : targetList;
	}
	
	public Node2 getRoute() {
		return route;	
	}

	/**
	 * Returns null rather than an empty cursor when no list exists, so callers must check before
	 * iterating.
	 */
	public Cursor2 getSegmentIterator() {
		return segments == null ? null : segments.cursor();
	}
	
	public boolean isReversed() {
		return reversed;
	}
	
	public void setPoints(
						final boolean source,
						final Collection points) {
		if (source) {
			sourcePoints = points;
		} else {
			targetPoints = points;	
		}
	}
	
	public void setFlag(
						final boolean source,
						final boolean value) {
		
		if (source) {
			sourceFlag = value;
		} else {
			targetFlag = value;	
		}
	}
	
	public void setFixed(
						final boolean source,
						final boolean fix) {
		if (source) {
			sourceFixed = fix;
		} else {
			targetFixed = fix;	
		}
	}
	
	public void setList(
						final boolean source,
						final BendList list) {
		if (source) {
			sourceList = list;
		} else {
			targetList = list;	
		}
	}

	public void setRoute(final Node2 route) {
		this.route = route;	
	}
	
	public void setReversed(final boolean reversed) {
		this.reversed = reversed;	
	}
	
	public void addSegment(final Segment segment) {
		if (segments == null) {
			segments = new BendList();
		}
		segments.add(segment);
	}

	/**
	 * Replaces the first (source) or last segment; does nothing without segments.
	 */
	public void addSegmentAt(
						final boolean source,
						final Segment segment) {
		if (segments == null
				|| (source ? segments.firstCell() : segments.lastCell()) == null) {
			return;
		}
		
		(source ? segments.firstCell() : segments.lastCell())
				.setValue(segment);
	}
	
	/**
	 * Stores the caller's list itself, so later addSegment, addSegmentAt and setSegmentsFrom calls
	 * change that same list.
	 */
	public void setSegments(final BendList segments) {
		this.segments = segments;
	}
	
	public void setSegmentsFrom(final SegmentIterator it) {
		if (segments == null) {
			segments = new BendList();
		} else {
			// Clearing first makes the list hold only the iterator's segments, in iteration order
			// starting from toFirst.
			segments.clear();	
		}
		
		for (it.toFirst(); it.ok(); it.next()) {
			segments.add(it.current());
		}
	}

	/**
	 * Locked and flag are the same per-end bit.
	 */
	public boolean isLocked(final boolean source) {
		return getFlag(source);
	}

	public void setLocked(final boolean source, final boolean value) {
		setFlag(source, value);
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(final boolean finished) {
		this.finished = finished;
	}

	public Cursor2 segments() {
		return getSegmentIterator();
	}

	/**
	 * Delegates to addSegmentAt, so when no segment list or no end cell exists nothing happens.
	 */
	public void replaceEndSegment(final boolean source, final Segment segment) {
		addSegmentAt(source, segment);
	}

	public void setEnding(final Node2 ending) {
		setRoute(ending);
	}
}
