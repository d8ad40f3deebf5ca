package app.layout.seriesparallel;

import app.base.Edge;
import app.base.Node2;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out parts one below the other, each joint node between two of them, all centred on one
 * vertical line; the gap between them is the layouter's layer gap. Parts without height (bare
 * edges) take no room. The root also places the graph's source on top and its sink at the bottom.
 */
class SeriesNode implements DecompositionNode {

  public SubgraphLayout layout(Node2 treeNode, LayoutState state) {
    DecompositionInfo info = DecompositionContext.infoOf(treeNode);
    LayoutGraph graph = state.getGraph();
    double gap = state.getMinimumSpacing();
    List<Object> items = new ArrayList<>();
    // Only the outer part places source and sink; inner series parts leave them to the part
    // around.
    if (info.isOuter()) {
      items.add(info.getSource());
    }
    int i = 0;
    for (Edge e = treeNode.firstOutEdge(); e != null; e = e.nextOutEdge(), i++) {
      if (i > 0) {
        // Joint i-1 sits between child i-1 and child i, which relies on joints holding one fewer
        // than children.
        items.add(info.getJoints().get(i - 1));
      }
      items.add(state.findLayout(e.target()));
    }
    if (info.isOuter()) {
      items.add(info.getTarget());
    }

    double width = 0;
    for (Object item : items) {
      width = Math.max(width, item instanceof Node2 ? graph.getWidth((Node2) item) : ((SubgraphLayout) item).getWidth());
    }
    SubgraphLayout result = new SubgraphLayout(graph);
    double center = width / 2, y = 0, bottom = 0;
    for (Object item : items) {
      if (item instanceof Node2) {
        Node2 v = (Node2) item;
        result.place(v, center - graph.getWidth(v) / 2, y);
        bottom = y + graph.getHeight(v);
        y = bottom + gap;
      } else {
        SubgraphLayout part = (SubgraphLayout) item;
        // Each child is centred on the line and its top moved to y.
        part.setOffset(center - part.getWidth() / 2 - part.getX(), y - part.getY());
        // A zero-height part adds no gap, so a bare edge between two joints leaves them one gap
        // apart.
        if (part.getHeight() > 0) {
          bottom = y + part.getHeight();
          y = bottom + gap;
        }
      }
    }
    // Height ends at the last item with height, not the gap after it: two nodes 20 high with gap
    // 30 give 70.
    result.setSize(width, bottom);
    return result;
  }
}
