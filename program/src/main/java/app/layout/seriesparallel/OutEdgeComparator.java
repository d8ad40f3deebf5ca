package app.layout.seriesparallel;

import app.base.Edge;
import app.graph.LayoutGraph;

import java.util.Comparator;

/**
 * The default order of the out-edges of a node: by the x of their targets' centres as the graph is
 * drawn before the layout, then by the order of the edges in the graph, so a drawing keeps its
 * left-to-right order.
 */
class OutEdgeComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge) o1, e2 = (Edge) o2;
    // Centres are compared only when both edges belong to the same LayoutGraph; otherwise the
    // index alone decides.
    if (e1.graph() instanceof LayoutGraph && e1.graph() == e2.graph()) {
      LayoutGraph g = (LayoutGraph) e1.graph();
      int c = Double.compare(g.getCenterX(e1.target()), g.getCenterX(e2.target()));
      if (c != 0) {
        return c;
      }
    }
    // Ties in x fall back to the edge index, so the order is total.
    return Integer.compare(e1.index(), e2.index());
  }
}
