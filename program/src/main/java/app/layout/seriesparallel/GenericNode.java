package app.layout.seriesparallel;

import app.base.Edge;
import app.base.Node2;

/** The part of a single edge: a column without width or height that the enclosing part places. */
class GenericNode implements DecompositionNode {

  public SubgraphLayout layout(Node2 treeNode, LayoutState state) {
    SubgraphLayout result = new SubgraphLayout(state.getGraph());
    Edge edge = DecompositionContext.infoOf(treeNode).getEdge();
    // Without an edge the drawing stays empty; otherwise its one outgoing entry is the edge, with
    // its source-end bends.
    if (edge != null) {
      result.getOutgoingEdges().add(new SubgraphLayout.EdgeEntry(edge, state.getGraph().getSourceBends(edge)));
    }
    return result;
  }
}
