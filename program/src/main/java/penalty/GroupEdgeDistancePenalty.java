package penalty;

import app.base.Node2;
import app.geom.Rect;
import app.graph.NodeBounds;
import app.layout.grouping.ConflictIndex;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Penalizes connections that get too close to group nodes.
 */
class GroupEdgeDistancePenalty extends BasePenalty {

	/**
	 * Index telling whether a node is occupied.
	 */
	private ConflictIndex spatialIndex;
	/**
	 * First group node.
	 */
	private Node2 groupA;
	/**
	 * Second group node.
	 */
	private Node2 groupB;
	/**
	 * First group area.
	 */
	private Rect rectA;
	/**
	 * Second group area.
	 */
	private Rect rectB;
	/**
	 * The weight of the penalty to apply if groups are crossed.
	 */
	private double penalty;
	/**
	 * Flag indicating the state of the penalty.
	 */
	private boolean enabled;

	
	/**
	 * Destroys the references.
	 */
	protected void release() {
		super.release();

		groupA = groupB = null;
		rectA = rectB = null;
		spatialIndex = null;
	}
	
	/**
	 * Inits the references.
	 */
	protected void init(ChartContext layer) {
		super.init(layer);

		spatialIndex = layer.getIndex();
	}
	
	/**
	 * Initializes the groups.
	 * 
	 * @param key
	 */
	protected void prepare(NodeKey key) {
		super.prepare(key);

		groupA = key.getGroups().getGroupA();
		groupB = key.getGroups().getGroupB();
		rectA = key.getRectA().getRect();
		rectB = key.getRectB().getRect();

		penalty = key.getPenaltyConfig().getPenaltySettings().getGroupDistance();
		// A weight of zero or below disables both cost methods.
		enabled = penalty > 0;
	}
	
	/**
	 * Returns the penalty for the step from the previous context to the given
	 * one.
	 * 
	 * @param step
	 *            object to compute the value for.
	 */
	protected double computeEdgeCost(SessionContext step) {
		if (!enabled) {
			return 0;
		}

		double applied = 0;

		// check if either lap touches an occupied group node
		if (step.getPrevious() != null) {
			// Despite the names, prevLap is the step's own lap and lap is the previous context's
			// lap. Both are checked, so the result is the same either way.
			LapData prevLap = step.getLap();
			LapData lap = step.getPrevious().getLap();

			boolean prev = isGroupTouched(prevLap);
			boolean override = isGroupTouched(lap);

			// The penalty is added once, even when both laps touch a group.
			if (prev || override) {
				applied += penalty;
			}
		}

		return applied;
	}
	
	/**
	 * Fills the penalty values if the step to the given lap comes too close to
	 * a group.
	 */
	void computePenalty(SessionContext c, LapData currentLap,
			TimingSample[] samples, Edge[] types, double[] a, double[] e) {
		if (!enabled) {
			record("punish minimal group node to edge distance", 0,
					false);

			return;
		}

		double cost = 0;

		if (crossesGroup(c, currentLap)) {
			cost = penalty;
		}

		if (cost > 0) {
			// Every entry gets the same cost. With a cost of 0 the array is left unchanged rather
			// than reset.
			Arrays.fill(a, cost);
		}

		record("punish minimal group node to edge distance", cost,
				false);
	}
	
	/**
	 * Returns whether any group node on the provided lap other than
	 * {@link #groupA} is occupied.
	 */
	private boolean isGroupTouched(LapData l) {
		List con = getGroupNodes(l);
		// return if one point is occupied
		for (Iterator it = con.iterator(); it.hasNext();) {
			Node2 node = (Node2) it.next();

			// groupA is never counted, even when it is occupied.
			if (spatialIndex.isOccupied(node) && node != groupA) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns true if the step from the current lap to the given one comes too
	 * close to a group.
	 * 
	 * @param c the current session being checked
	 * @param newPath the new lap to apply
	 * @return true if a crossing occurs, false otherwise
	 */
	private boolean crossesGroup(SessionContext c, LapData newPath) {
		// current lap to decide group / filters
		LapData lap = c.getLap();

		List cons = getSourceNodes(lap);
		List groups = getGroupNodes(lap);

		List newGroups = getGroupNodes(newPath);

		// occupied group node that is new on the next lap
		Node2 tent = findFreeNode(groups, newGroups, cons);

		// tent is an occupied group node of the next lap that is neither a group node nor a source
		// node of the current lap. inGroupA tests it against rectB.
		if (tent != null && !inGroupA(tent)) {
			return true;
		}

		// occupied group node that is left on the next lap
		tent = findOtherNode(groups, newGroups, getSourceNodes(newPath));

		// tent is an occupied group node of the current lap that is neither a group node nor a
		// source node of the next lap.
		if (tent != null) {
			boolean outOfReach = inGroupB(tent);
			boolean nearRoute = inGroupA(tent);
			boolean primary = !c.isHead();
			// Since nearRoute is true here, the middle term reduces to (!primary || tent !=
			// groupA). For a non-head context, groupA is exempt, and groupB is exempt when it also
			// overlaps rectA. For a head context, every node overlapping rectB blocks.
			boolean blocked = nearRoute && (!primary || !nearRoute || tent != groupA)
					&& (!primary || !outOfReach || tent != groupB);

			if (blocked) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns true if the given node overlaps the second group area.
	 */
	private boolean inGroupA(Node2 node) {
		// Tests against rectB. crossesGroup relies on this pairing.
		return overlapsNode(rectB, node);
	}
	
	/**
	 * Returns true if the given node overlaps the first group area.
	 */
	private boolean inGroupB(Node2 node) {
		return overlapsNode(rectA, node);
	}
	
	/**
	 * Returns true if the padded bounds of the node overlap the given rect.
	 */
	private boolean overlapsNode(Rect rect, Node2 node) {
		double pad = getRouter().getConfig().getPadding();
		Rect bounds = getRouter().getLayer().getRect(node);

		NodeBounds nb = NodeBounds.of(getRouter().getLayer(), node);

		// Example: bounds (10, 20, 30, 40), pad 5 and all insets 2 give (3, 13, 44, 54).
		bounds = new Rect(bounds.getX() - pad - nb.left, bounds.getY() - pad - nb.top,
				bounds.getWidth() + 2 * pad + nb.left + nb.right,
				bounds.getHeight() + 2 * pad + nb.top + nb.bottom);

		return bounds.intersects(rect);
	}
	
	/**
	 * Returns an occupied node of {@code groups} that is contained neither in
	 * {@code newGroups} nor in {@code prev}.
	 * 
	 * @param newGroups nodes to exclude
	 * @param groups the nodes to search
	 * @param prev further nodes to exclude
	 * @return the found node or null
	 */
	private Node2 findFreeNode(List newGroups, List groups, List prev) {
		for (Iterator it = groups.iterator(); it.hasNext();) {
			Node2 node = (Node2) it.next();

			if (spatialIndex.isOccupied(node)) {
				// Both contains calls are linear scans, so the cost grows with the product of the
				// list sizes.
				if (!newGroups.contains(node) && !prev.contains(node)) {
					return node;
				}
			}
		}

		return null;
	}
	
	/**
	 * Returns an occupied node of {@code sources} that is contained neither in
	 * {@code groups} nor in {@code current}.
	 * 
	 * @param sources the nodes to search
	 * @param groups nodes to exclude
	 * @param current further nodes to exclude
	 * @return the found node or null
	 */
	private Node2 findOtherNode(List sources, List groups, List current) {
		for (Iterator it = sources.iterator(); it.hasNext();) {
			Node2 node = (Node2) it.next();

			if (spatialIndex.isOccupied(node)) {
				if (!groups.contains(node) && !current.contains(node)) {
					return node;
				}
			}
		}

		return null;
	}
	
	/**
	 * Gets the list of group nodes of the lap.
	 */
	private List getGroupNodes(LapData l) {
		return (List) l.getValue(EdgeKeys.GROUP_NODES);
	}
	
	/**
	 * Gets the list of source nodes of the lap.
	 */
	private List getSourceNodes(LapData l) {
		return (List) l.getValue(EdgeKeys.SOURCE_NODES);
	}
}
