package app.layout.seriesparallel;

import app.base.Edge;
import app.base.Node2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lays out the branches between two nodes side by side, left to right in the order of their first
 * edges at the upper node, tops aligned. Branches with nodes keep the layer gap between them, a bare
 * edge keeps the edge gap. The part is at least a layer gap high, so bare edges get a column.
 */
class ParallelNode implements DecompositionNode {

  public SubgraphLayout layout(Node2 treeNode, LayoutState state) {
    DecompositionInfo info = DecompositionContext.infoOf(treeNode);
    List<Node2> branches = new ArrayList<>();
    for (Edge e = treeNode.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      branches.add(e.target());
    }
    Node2 upper = info.getSource();
    // A comparator set on the upper node itself wins over the one the state gives.
    final Comparator order = upper.getComparator() != null ? upper.getComparator() : state.getComparator(upper);
    if (order != null) {
      branches.sort((a, b) -> order.compare(firstEdge(a), firstEdge(b)));
    }

    SubgraphLayout result = new SubgraphLayout(state.getGraph());
    double x = 0, height = 0;
    SubgraphLayout previous = null;
    for (Node2 branch : branches) {
      SubgraphLayout part = state.findLayout(branch);
      if (previous != null) {
        // With layer gap 30 and edge gap 10, two branches 20 wide sit at x 0 and 50; a bare edge
        // beside them is 10 away.
        x += previous.getWidth() > 0 && part.getWidth() > 0 ? state.getMinimumSpacing() : state.getEdgeSpacing();
      }
      // Moves the branch so its box starts at x and its top at 0.
      part.setOffset(x - part.getX(), -part.getY());
      x += part.getWidth();
      height = Math.max(height, part.getHeight());
      previous = part;
    }
    // A part of bare edges only is still a layer gap high.
    result.setSize(x, Math.max(height, state.getMinimumSpacing()));
    return result;
  }

  /** The edge a part starts with. */
  private static Edge firstEdge(Node2 treeNode) {
    while (DecompositionContext.infoOf(treeNode).getType() != DecompositionInfo.EDGE) {
      // Follows the first child down to an edge part, so every part on the way must have a child.
      treeNode = treeNode.firstOutEdge().target();
    }
    return DecompositionContext.infoOf(treeNode).getEdge();
  }
}
