package app.layout.seriesparallel;

import app.base.Edge;
import app.base.Node2;
import app.geom.Point2D2;
import app.graph.LabelPath;
import app.graph.LayoutGraph;

/**
 * Links the drawings of parts one after the other and routes the edges between them. An edge
 * leaves the bottom of its source and enters the top of its target; when it runs in a column
 * other than straight below its source it turns into that column half a gap below the source, and
 * when its target lies off the column it turns towards it half a gap above the target.
 */
final class Placement {
  private Placement() {
  }

  /** Records that the drawing of the node comes after the one before and before the one after (either may be null). */
  static void attach(Node2 node, SubgraphLayout before, SubgraphLayout after, LayoutState state) {
    SubgraphLayout layout = state.layoutFor(node);
    layout.link(before, after);
    // Links go both ways; link ignores null, so neighbours already set are kept.
    if (before != null) before.link(null, layout);
    if (after != null) after.link(layout, null);
  }

  /**
   * Routes the edges that leave one drawing and enter the next one, in the column of the centre of
   * the owner's box, and hands each end its bends.
   */
  static void connect(SubgraphLayout from, SubgraphLayout to, SubgraphLayout owner, LayoutState state) {
    // Only drawings linked as direct neighbours are connected.
    if (from.getNext() != to) {
      return;
    }
    LayoutGraph graph = state.getGraph();
    double column = owner.getX() + owner.getWidth() / 2;
    for (SubgraphLayout.EdgeEntry out : from.getOutgoingEdges()) {
      for (SubgraphLayout.EdgeEntry in : to.getIncomingEdges()) {
        // An edge is routed only when it leaves from and enters to, matched by identity.
        if (out.getEdge() == in.getEdge()) {
          route(graph, out.getEdge(), column, state.getMinimumSpacing());
          out.setBends(graph.getSourceBends(out.getEdge()));
          in.setBends(graph.getTargetBends(in.getEdge()));
        }
      }
    }
  }

  /** Routes the edge down from its source through the given column to its target. */
  static void route(LayoutGraph graph, Edge e, double column, double gap) {
    Node2 u = e.source(), v = e.target();
    double ux = graph.getCenterX(u), vx = graph.getCenterX(v);
    double uBottom = graph.getY(u) + graph.getHeight(u), vTop = graph.getY(v);
    LabelPath path = graph.getEdgeLayout(e);
    // Old bends are dropped before the new path is built.
    path.clearPoints();
    // Ports are relative to the node centres: bottom middle of the source, top middle of the
    // target.
    path.setSourcePoint(new Point2D2(0, graph.getHeight(u) / 2));
    path.setTargetPoint(new Point2D2(0, -graph.getHeight(v) / 2));
    // Centres within 1e-6 of the column count as on it and add no bends; source at x 10, column
    // 50, gap 20, source bottom 100 give bends (10, 110) and (50, 110).
    double eps = 1e-6;
    if (Math.abs(ux - column) > eps) {
      path.addPoint(ux, uBottom + gap / 2);
      path.addPoint(column, uBottom + gap / 2);
    }
    if (Math.abs(vx - column) > eps) {
      path.addPoint(column, vTop - gap / 2);
      path.addPoint(vx, vTop - gap / 2);
    }
  }
}
