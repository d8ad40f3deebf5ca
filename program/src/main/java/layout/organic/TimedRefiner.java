/*
 * Wraps a core layouter and, after it runs, pushes apart movable nodes that still overlap, within
 * what is left of a time budget. layoutGraph calls refineCore first, then works out the time left
 * from startTime and timeLimit. It stops at level 0, without a MOVABLE_NODES_KEY provider, or with
 * no time left. Otherwise VertexBox pads each node's bounds by half the weight, OverlapChecker
 * marks movable nodes in intersecting pairs, and the marked set goes to an OverlapResolver as its
 * affected nodes.
 */
package layout.organic;

import app.base.BendList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;
import app.geom.Bounded;
import app.geom.PairSorter;
import app.geom.Point2D2;
import app.geom.Rect;
import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import layout.graph.data.DataKeys;
import layout.graph.overlap.OverlapResolver;
import app.util.EdgeMaps;
import app.util.FeedbackEdgeSet;

class TimedRefiner extends AbstractLabelLayouter {
  private double weight;
  private long timeLimit;
  private long startTime;
  private byte level;

  /**
   * Re-tests each pair from PairSorter.findPairs for real intersection of the padded bounds. Only
   * the movable side of a pair is marked, so a pair of two fixed nodes leaves hasOverlap false.
   */
  private static class OverlapChecker implements PairSorter.PairListener {
    private boolean overlap;
    private final NodeIntMap callback;

    OverlapChecker(NodeIntMap nodeintmap) {
      callback = nodeintmap;
    }

    public boolean hasOverlap() {
      return overlap;
    }

    public void onPair(Object o, Object other) {
      VertexBox vertexbox = (VertexBox) o;
      VertexBox otherBox = (VertexBox) other;
      if (Rect.intersects(vertexbox.getBounds(), otherBox.getBounds())) {
	if (vertexbox.isMovable()) {
	  overlap = true;
	  callback.setBool(vertexbox.getVertex(), true);
	}
	if (otherBox.isMovable()) {
	  overlap = true;
	  callback.setBool(otherBox.getVertex(), true);
	}
      }
    }
  }

  private class VertexBox implements Bounded {
    private final Node2 vertex;
    private final Rect bounds;
    private final boolean movable;

    VertexBox
        (Node2 node, LayoutGraph layoutgraph) {
      vertex = node;
      // Each side grows by half the weight, so two boxes meet once the gap between their nodes
      // shrinks to about the weight; with weight 10, a 20 by 10 node at (0, 0) becomes a 30 by 20
      // rectangle at (-5, -5).
      bounds = expandBounds(layoutgraph.getBoundingBox(node),
                            weightOf(TimedRefiner.this) * 0.5);
      Provider provider = layoutgraph.getDataProvider(OrganicKeys.MOVABLE_NODES_KEY);
      // With no provider every node counts as movable.
      movable = provider == null || provider.getBool(node);
    }

    public Rect getBounds() {
      return bounds;
    }

    public boolean isMovable() {
      return movable;
    }

    public Node2 getVertex() {
      return vertex;
    }

    private Rect expandBounds(Rect rect, double d) {
      Point2D2 point2d = rect.getLocation();
      return new Rect(point2d.getX() - d, point2d.getY() - d,
                                rect.getWidth() + 2.0 * d, rect.getHeight() + 2.0 * d);
    }
  }

  private TimedRefiner(LabelLayouter core) {
    super(core);
  }

  static TimedRefiner create
      (LabelLayouter core, double d, long l, byte b, long start) {
    TimedRefiner timedrefiner = new TimedRefiner(core);
    timedrefiner.setWeight(d);
    timedrefiner.setTimeLimit(l);
    timedrefiner.setLevel(b);
    timedrefiner.setStartTime(start);
    return timedrefiner;
  }

  public double getWeight() {
    return weight;
  }

  public void setWeight(double d) {
    weight = d;
  }

  public long getTimeLimit() {
    return timeLimit;
  }

  public void setTimeLimit(long l) {
    timeLimit = l;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long l) {
    startTime = l;
  }

  public byte getLevel() {
    return level;
  }

  public void setLevel(byte b) {
    level = b;
  }

  public boolean accepts(LayoutGraph layoutgraph) {
    return isFeasibleCore(layoutgraph);
  }

  // marks every movable node whose padded bounds overlap another node's; returns whether any was found
  private boolean markOverlappingNodes
      (LayoutGraph layoutgraph, NodeIntMap nodeintmap) {
    BendList boxes = new BendList();
    NodeCursor nodecursor = layoutgraph.nodes();
    while (nodecursor.ok()) {
      Node2 node = nodecursor.node();
      boxes.add(new VertexBox(node, layoutgraph));
      nodecursor.next();
    }
    OverlapChecker overlapchecker = new OverlapChecker(nodeintmap);
    PairSorter.findPairs(boxes, overlapchecker);
    return overlapchecker.hasOverlap();
  }

  public void layoutGraph(LayoutGraph layoutgraph) {
    refineCore(layoutgraph);
    // Remaining budget in milliseconds: with a limit of 1000 and 400 spent since startTime, 600 is
    // left for the resolver.
    long l
      = timeLimit - (System.currentTimeMillis() - startTime);
    if (level == 0 || layoutgraph.getDataProvider(OrganicKeys.MOVABLE_NODES_KEY) == null
	|| l <= 0L)
      return;
    NodeIntMap nodeintmap = EdgeMaps.createNodeMap();
    if (!markOverlappingNodes(layoutgraph, nodeintmap))
      return;
    // The resolver reads the nodes to work on from this key, so it is registered before doLayout
    // and removed after it.
    layoutgraph.addDataProvider(OverlapResolver.AFFECTED_NODES_KEY, nodeintmap);
    FeedbackEdgeSet feedbackedgeset
      = new FeedbackEdgeSet(layoutgraph);
    // The restore call at the end undoes this apply once the resolver has run.
    feedbackedgeset.apply();
    Provider provider
      = layoutgraph.getDataProvider(DataKeys.SUSPENDED_KEY);
    // The suspended-data provider is taken off for the resolver's run and put back under the same
    // key afterwards.
    if (provider != null)
      layoutgraph.removeDataProvider(DataKeys.SUSPENDED_KEY);
    OverlapResolver resolver
      = new OverlapResolver();
    resolver.setMaximumDuration(l);
    resolver.setMode((byte) 3);
    // Rounded up so the distance is never below the weight: 2.5 becomes 3.
    resolver.setMinimumDistance((int) Math.ceil(getWeight()));
    resolver.setPolicy((byte) 0);
    resolver.setScope((byte) 1);
    resolver.setRecursive(false);
    resolver.doLayout(layoutgraph);
    if (provider != null)
      layoutgraph.addDataProvider(DataKeys.SUSPENDED_KEY, provider);
    layoutgraph.removeDataProvider(OverlapResolver.AFFECTED_NODES_KEY);
    feedbackedgeset.restore();
  }

  /**
   * Static accessor through which VertexBox reads the enclosing refiner's weight.
   */
  static double weightOf(TimedRefiner timedrefiner) {
    return timedrefiner.weight;
  }
}
