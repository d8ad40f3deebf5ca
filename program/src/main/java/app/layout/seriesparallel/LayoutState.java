package app.layout.seriesparallel;

import app.base.Edge;
import app.base.Node2;
import app.base.NodeIntMap;
import app.base.Provider;
import app.graph.LayoutGraph;
import app.util.EdgeMaps;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * What one run of the series-parallel layouter works with: the graph, the layouter's settings, the
 * decomposition context and the drawing of each part (by node of the decomposition tree) and of
 * each node laid out alone.
 */
class LayoutState {
  private final LayoutGraph graph;
  private final SeriesParallelLayouter layouter;
  private final Map<Node2, SubgraphLayout> layouts = new HashMap<>();
  private final NodeIntMap nodeRefs = EdgeMaps.createNodeMap();
  private DecompositionContext context;
  private LabelHelper labelHelper;

  LayoutState(LayoutGraph graph, SeriesParallelLayouter layouter) {
    this.graph = graph;
    this.layouter = layouter;
  }

  DecompositionContext getContext() {
    // Made on first use and kept until dispose drops it.
    if (context == null) {
      context = new DecompositionContext(graph, this);
    }
    return context;
  }

  LayoutGraph getGraph() {
    return graph;
  }

  SeriesParallelLayouter getLayouter() {
    return layouter;
  }

  /** For nodes that stand in for something else during the layout, what they stand for. */
  NodeIntMap getNodeRefs() {
    return nodeRefs;
  }

  /**
   * Null when no drawing was made or stored for the node.
   */
  SubgraphLayout findLayout(Node2 node) {
    return layouts.get(node);
  }

  /** The drawing of the node, made empty if it has none yet. */
  SubgraphLayout layoutFor(Node2 node) {
    SubgraphLayout layout = layouts.get(node);
    // A missing drawing is made and stored, so later findLayout calls see it.
    if (layout == null) {
      layout = new SubgraphLayout(graph);
      layouts.put(node, layout);
    }
    return layout;
  }

  void putLayout(Node2 node, SubgraphLayout layout) {
    layouts.put(node, layout);
  }

  /** The edge of the graph that the edge stands for: itself, as no edge stands in for another. */
  Edge getRepresentative(Edge edge) {
    return edge;
  }

  /**
   * The order of the node's out-edges: a comparator given for the node under
   * {@link SeriesParallelLayouter#OUT_EDGE_COMPARATOR_KEY}, else the layouter's.
   */
  Comparator getComparator(Node2 node) {
    Provider p = graph.getDataProvider(SeriesParallelLayouter.OUT_EDGE_COMPARATOR_KEY);
    // When no provider is set, or it gives no Comparator for the node, the layouter's comparator
    // is used.
    Object c = p != null ? p.get(node) : null;
    return c instanceof Comparator ? (Comparator) c : layouter.getOutEdgeComparator();
  }

  EdgeOrder getEdgeOrder(Edge edge) {
    // Every edge gets the layouter's one EdgeOrder; the edge is not consulted.
    return layouter.getEdgeOrder();
  }

  /** The distance kept between the parts along the flow. */
  double getMinimumSpacing() {
    return layouter.getLayerGap();
  }

  /** The distance between branches side by side when one of them is a bare edge. */
  double getEdgeSpacing() {
    return layouter.getEdgeGap();
  }

  LabelHelper getLabelHelper() {
    // Made once, so later changes to the layouter's label model or user data do not reach this
    // helper.
    if (labelHelper == null) {
      labelHelper = new LabelHelper();
      labelHelper.setLabelLayouter(layouter.getLabelModel());
      labelHelper.setUserData(layouter.getUserData());
    }
    return labelHelper;
  }

  void dispose() {
    // Only drawings and the context are dropped; node refs and the label helper stay.
    layouts.clear();
    context = null;
  }
}
