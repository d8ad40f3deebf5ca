package app.layout.seriesparallel;

import app.base.Edge;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.graph.BoundsValidator;
import app.graph.LayoutGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for one run, the decomposition of the graph: its tree, the part object made for each tree
 * node and the edges the decomposition leaves out (self-loops). Once the parts are placed
 * ({@link #markDone}), {@link #insertDummyEdges} routes each edge of the graph through the column its
 * part was given; {@link #restore} gives the edges left out a plain path.
 */
class DecompositionContext {
  private final LayoutGraph graph;
  private final LayoutState state;
  private final EdgeList leftOut = new EdgeList();
  private final Map<Node2, DecompositionNode> parts = new HashMap<>();
  private LayoutGraph tree;
  private Node2 root;
  private final NodeList2 edgeParts = new NodeList2();
  private boolean done;

  DecompositionContext(LayoutGraph graph, LayoutState state) {
    this.graph = graph;
    this.state = state;
  }

  /** Notes an edge that takes no part in the decomposition. */
  void leaveOut(Edge edge) {
    // An edge noted twice is kept once, so finish and restore handle it once.
    if (!leftOut.contains(edge)) leftOut.add(edge);
  }

  DecompositionNode register(DecompositionNode part, Node2 treeNode) {
    parts.put(treeNode, part);
    return part;
  }

  static DecompositionInfo infoOf(Node2 treeNode) {
    // Reads the DecompositionInfo that Reducer stored under Reducer.KEY on the graph the tree node
    // belongs to.
    return (DecompositionInfo) treeNode.getOwner().getDataProvider(Reducer.KEY).get(treeNode);
  }

  /** Changes of the graph between begin and end are announced to its listeners as one. */
  void begin() {
    graph.beginUpdate();
  }

  void end() {
    graph.endUpdate();
  }

  void setRoot(LayoutGraph tree, Node2 root) {
    this.tree = tree;
    this.root = root;
    // Edge parts are gathered once, when the root is set, so the tree must be complete by then.
    collectEdgeParts(root);
  }

  Node2 getRoot() {
    return root;
  }

  /** Ends the decomposition: the edges left out lose their old bends. */
  void finish() {
    for (Object e : leftOut) {
      BoundsValidator.validate(graph.getEdgeLayout((Edge) e));
    }
  }

  void markDone() {
    done = true;
  }

  /** Routes each edge part's edge through the column where its part was placed. */
  void insertDummyEdges(LayoutGraph graph, LayoutState state) {
    // The parts' offsets must be final before edges are routed through their columns.
    if (!done) {
      throw new IllegalStateException("parts not placed yet");
    }
    for (NodeCursor nc = edgeParts.nodes(); nc.ok(); nc.next()) {
      SubgraphLayout layout = state.findLayout(nc.node());
      Edge e = infoOf(nc.node()).getEdge();
      // Parts with no drawing, and edges of another graph, are skipped.
      if (layout != null && e.graph() == graph) {
        // The column is the part's centre: offset x 40 and width 20 give column 50.
        Placement.route(graph, e, layout.getOffsetX() + layout.getWidth() / 2, state.getMinimumSpacing());
      }
    }
  }

  /** Gives the edges left out a plain path from centre to centre. */
  void restore(LayoutGraph graph) {
    for (Object e : leftOut) {
      // Only edges of the given graph are touched.
      if (((Edge) e).graph() == graph) {
        BoundsValidator.validate(graph.getEdgeLayout((Edge) e));
      }
    }
  }

  /**
   * After this the context has no root, parts or left-out edges.
   */
  void release() {
    parts.clear();
    edgeParts.clear();
    leftOut.clear();
    tree = null;
    root = null;
  }

  private void collectEdgeParts(Node2 treeNode) {
    // Pre-order walk, so edge parts are collected in the order of the tree's out-edges.
    if (infoOf(treeNode).getType() == DecompositionInfo.EDGE) {
      edgeParts.add(treeNode);
    }
    for (Edge e = treeNode.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      collectEdgeParts(e.target());
    }
  }
}
