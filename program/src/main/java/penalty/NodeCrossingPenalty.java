/*
 * Adds a fixed node-crossing cost to a search step when the node lists recorded on two laps show
 * that a node was entered or left. initialize reads the cost and, if it is positive, the scope
 * bounds, while setup supplies the conflict index used to skip excluded nodes. Both getPenalty and
 * applyPenalty compare two node lists through isCrossing. Inside a group, isCrossing treats nodes
 * specially when they enclose the scope region or overlap a node label of the current group.
 */
package penalty;

import app.base.Node2;
import app.geom.Rect;
import app.graph.PortOption;
import app.layout.grouping.ConflictIndex;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class NodeCrossingPenalty extends PenaltyBase {

  private static final double EPSILON = 1.0E-6;
  private double penalty;
  private boolean enabled;
  private ConflictIndex layout;
  private Rect region;

  /**
   * Drops the per-run region and conflict index so nothing carries over to the next setup.
   */
  protected void reset() {
    super.reset();
    this.region = null;
    this.layout = null;
  }

  protected void setup(ChartContext ctx) {
    super.setup(ctx);
    this.layout = ctx.getConflictIndex();
  }

  protected void initialize(NodeKey nodeKey) {
    super.initialize(nodeKey);
    this.penalty = nodeKey.getSettings().getCosts().getNodeCrossingCost();
    // A cost of zero or less disables the penalty and leaves the region unset, so the containment
    // checks only run when the penalty is enabled.
    this.enabled = penalty > 0;
    if (enabled) {
      this.region = nodeKey.getScope().getBounds();
    }
  }

  protected double getPenalty(SessionContext ses) {
    if (!enabled) {
      return 0;
    }
    double penalty = 0;
    // The first step has no predecessor and is never charged. Otherwise the previous lap's nodes
    // serve as the path and this lap's nodes as the backward list, with the group test taken from
    // the previous session.
    if (ses.getPrevious() != null) {
      LapData lap = ses.getLap();
      final List path = getPath(ses.getPrevious().getLap());
      final List backward = getPath(lap);
      if (isCrossing(ses.getPrevious(), path, backward)) {
        penalty += this.penalty;
      }
    }
    return penalty;
  }

  void applyPenalty(SessionContext ses, LapData lap, TimingSample[] times,
                    Edge[] paths, double[] factors, double[] destLocations) {
    if (!enabled) {
      this.record("punish node crossing", 0, false);
      return;
    }
    double penalty = 0;
    if (crossesNode(ses, lap)) {
      penalty = this.penalty;
    }
    // Every entry of factors becomes the cost, e.g. cost 5 over three entries gives [5,5,5];
    // without a crossing, factors is left untouched.
    if (penalty > 0) {
      // apply penalty to all ocurrances
      Arrays.fill(factors, penalty);
    }
    record("punish node crossing", penalty, false);
  }

  private boolean crossesNode(SessionContext ses, LapData lap) {
    final List path = getPath(ses.getLap());
    final List backward = getPath(lap);
    return isCrossing(ses, path, backward);
  }

  /**
   * First looks for a node newly present in backward. Outside a group that alone is a crossing;
   * inside a group it counts only if the node neither encloses the scope region nor overlaps a
   * node label. Then it looks for a node that was left. That counts only inside a group, for a
   * node that encloses the region or touches a label, and only when the session chain mixes inside
   * and outside laps.
   */
  private boolean isCrossing(SessionContext ses, final List path, final List backward) {
    Node2 crossed = findCrossedNode(path, backward);
    if (crossed != null) {
      if (!ses.isInGroup()) {
        return true;
      }
      if (!isInsideRegion(crossed) && !isNearNodeLabel(crossed)) {
        return true;
      }
    }
    crossed = findUncrossedNode(path, backward);
    if (crossed != null) {
      if (ses.isInGroup() && (isInsideRegion(crossed) || isNearNodeLabel(crossed))) {
        if (isFullyOutside(ses)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Walks back through the sessions, and-ing whether each lap is inside and whether it is outside
   * the running group, and stops once both flags are false. E.g. a current lap inside and a
   * previous lap outside clear outside first and then inside, so the method returns true.
   */
  private boolean isFullyOutside(SessionContext ses) {
    boolean inside = true, outside = true;
    // if all intermediate nodes were inside or outside
    // the running group, then everything is ok
    while (ses != null && (inside || outside)) {
      inside &= getGrouping().isInsideGroup(ses.getLap());
      outside &= getGrouping().isOutsideGroup(ses.getLap());
      ses = ses.getPrevious();
    }
    return !inside && !outside;
  }

  private boolean isInsideRegion(final Node2 crossed) {
    return containsNode(region, crossed);
  }

  /**
   * Tests the crossed node's box against the label box of each node label of the current group's
   * router; an empty label list means no overlap.
   */
  private boolean isNearNodeLabel(final Node2 crossed) {
    final ConnectorRouter router = getRouting().getRouter(getGrouping().getCurrentGroup());
    final List labels = router.getNodeLabels(false);
    if (labels.isEmpty()) {
      return false;
    }
    final Rect crossedNodeBox = getRouting().getLayout().getNodeBox(crossed);
    for (Iterator iterator = labels.iterator(); iterator.hasNext(); ) {
      final PortOption port = (PortOption) iterator.next();
      final Rect childBox = router.getLabelBox(port, false);
      if (crossedNodeBox.intersects(childBox)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the node box, widened by EPSILON on each side, contains the region. For example, a
   * 10x10 box at the origin grows by 1e-6 all round, so a region touching its edges still counts
   * as enclosed.
   */
  private boolean containsNode(final Rect region, final Node2 node) {
    Rect nodeBox = getRouting().getLayout().getNodeBox(node);
    // grow the node box by a small tolerance before testing
    Rect expandedBox = new Rect(nodeBox.getX() - EPSILON, nodeBox.getY() - EPSILON, nodeBox.getWidth() + EPSILON * 2, nodeBox.getHeight() + EPSILON * 2);
    return expandedBox.contains(region);
  }

  /**
   * Returns the first non-excluded node of backward that is missing from path. Once path holds the
   * current group's node, the first non-excluded node is returned whether or not path has it.
   */
  private Node2 findCrossedNode(final List path, final List backward) {
    for (final Object element : backward) {
      final Node2 node = (Node2) element;
      if (layout.isExcluded(node))
        continue;
      if (!path.contains(node)) {
        return node;
      }
      if (path.contains(getGrouping().getCurrentGroup().getGroupNode())) {
        return node;
      }
    }
    return null;
  }

  /**
   * Mirror of findCrossedNode: returns the first non-excluded node of path that backward lacks, or
   * null.
   */
  private Node2 findUncrossedNode(final List path, final List backward) {
    for (final Object element : path) {
      final Node2 node = (Node2) element;
      if (layout.isExcluded(node)) {
        continue;
      }
      if (!backward.contains(node)) {
        return node;
      }
    }
    return null;
  }

  private List getPath(final LapData lap) {
    return (List) lap.get(EdgeKeys.NODES);
  }
}
