package app.layout.seriesparallel;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.ValueMap;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells whether a graph is series-parallel and finds its decomposition: the graph must have one
 * source and one sink, and joining the edges between the same two nodes into one (parallel) and a
 * node with one edge in and one edge out into one edge (series) must leave one edge from the source
 * to the sink. Self-loops take no part.
 */
final class Reducer {
  /** Key of the {@link DecompositionInfo}s of the nodes of a decomposition tree. */
  static final String KEY = "y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY";

  /** A part of the graph between two nodes. */
  private static final class Part {
    final int type;
    final Node2 source, target;
    final Edge edge;
    final List<Part> children = new ArrayList<>();
    final List<Node2> joints = new ArrayList<>();

    Part(int type, Node2 source, Node2 target, Edge edge) {
      this.type = type;
      this.source = source;
      this.target = target;
      this.edge = edge;
    }
  }

  private Reducer() {
  }

  static boolean isSeriesParallel(Digraph graph) {
    return decompose(graph) != null;
  }

  /**
   * Decomposes the graph; when tree is given, it receives the decomposition tree (edges from each
   * part to its children, in order) with the parts' {@link DecompositionInfo}s under {@link #KEY}.
   * The context keeps the edges the decomposition leaves out.
   */
  static boolean reduce(LayoutGraph graph, LayoutGraph tree, DecompositionContext ctx) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      // Self-loops are noted in the context; decompose skips them too.
      if (ec.edge().isSelfLoop()) {
        ctx.leaveOut(ec.edge());
      }
    }
    Part root = decompose(graph);
    if (root == null) {
      return false;
    }
    if (tree != null) {
      ValueMap.Nodes infos = new ValueMap.Nodes(null);
      tree.setDataProvider(KEY, infos);
      // The root must be a series part, as only the outer series part places source and sink; a
      // single edge or parallel root is wrapped.
      if (root.type != DecompositionInfo.SERIES) {
        // The wrap has one child and no joints.
        Part wrap = new Part(DecompositionInfo.SERIES, root.source, root.target, null);
        wrap.children.add(root);
        root = wrap;
      }
      build(tree, infos, root, true);
    }
    return true;
  }

  private static Node2 build(LayoutGraph tree, ValueMap.Nodes infos, Part part, boolean outer) {
    Node2 node = tree.createNode();
    // The info shares the part's joints list.
    infos.set(node, new DecompositionInfo(part.type, part.source, part.target, part.edge, part.joints, outer));
    for (Part child : part.children) {
      tree.createEdge(node, build(tree, infos, child, false));
    }
    return node;
  }

  /** The root part, or null when the graph is not series-parallel. */
  private static Part decompose(Digraph graph) {
    // each remaining link: its ends and the part it stands for
    Map<Node2, List<Part>> in = new LinkedHashMap<>(), out = new LinkedHashMap<>();
    // LinkedHashMaps keep the graph's node order, so merges happen in that order and not by hash.
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      in.put(nc.node(), new ArrayList<Part>());
      out.put(nc.node(), new ArrayList<Part>());
    }
    int links = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (e.isSelfLoop()) {
        continue;
      }
      Part p = new Part(DecompositionInfo.EDGE, e.source(), e.target(), e);
      out.get(e.source()).add(p);
      in.get(e.target()).add(p);
      links++;
    }
    Node2 source = null, sink = null;
    for (Node2 v : in.keySet()) {
      // More than one node with no in-links, or with no out-links, means the graph is not
      // series-parallel.
      if (in.get(v).isEmpty()) {
        if (source != null) return null;
        source = v;
      }
      if (out.get(v).isEmpty()) {
        if (sink != null) return null;
        sink = v;
      }
    }
    // A graph of only self-loops, or whose one source is also its sink, is rejected.
    if (links == 0 || source == null || sink == null || source == sink) {
      return null;
    }
    boolean changed = true;
    // Rounds stop when one link is left or a round changes nothing.
    while (changed && links > 1) {
      changed = false;
      // parallel: the links from one node to the same node become one
      for (Node2 u : out.keySet()) {
        Map<Node2, List<Part>> byTarget = new LinkedHashMap<>();
        for (Part p : out.get(u)) {
          byTarget.computeIfAbsent(p.target, k -> new ArrayList<Part>()).add(p);
        }
        for (Map.Entry<Node2, List<Part>> group : byTarget.entrySet()) {
          if (group.getValue().size() < 2) continue;
          Part merged = new Part(DecompositionInfo.PARALLEL, u, group.getKey(), null);
          for (Part p : group.getValue()) {
            // Nested parallel parts are flattened, so no parallel part has a parallel child.
            if (p.type == DecompositionInfo.PARALLEL) merged.children.addAll(p.children);
            else merged.children.add(p);
          }
          replace(in, out, group.getValue(), merged);
          // k links become one: three parallel links lower the count by 2.
          links -= group.getValue().size() - 1;
          changed = true;
        }
      }
      // series: a node with one link in and one link out is passed through
      for (Node2 w : in.keySet()) {
        // Source and sink are never passed through, even with one link in and one out.
        if (w == source || w == sink || in.get(w).size() != 1 || out.get(w).size() != 1) continue;
        Part a = in.get(w).get(0), b = out.get(w).get(0);
        // A link from or to w itself cannot be joined through w.
        if (a.source == w || b.target == w) continue;
        Part merged = new Part(DecompositionInfo.SERIES, a.source, b.target, null);
        // A series neighbour gives its children and joints, so a series part always has one joint
        // fewer than children.
        append(merged, a);
        merged.joints.add(w);
        append(merged, b);
        List<Part> pair = new ArrayList<>();
        pair.add(a);
        pair.add(b);
        replace(in, out, pair, merged);
        links--;
        changed = true;
      }
    }
    // More than one link left means no rule applies: not series-parallel.
    if (links != 1) {
      return null;
    }
    Part root = out.get(source).get(0);
    // The last link must join source to sink.
    return root.target == sink ? root : null;
  }

  private static void append(Part series, Part p) {
    if (p.type == DecompositionInfo.SERIES) {
      series.children.addAll(p.children);
      series.joints.addAll(p.joints);
    } else {
      series.children.add(p);
    }
  }

  /** Puts the merged part in place of the old ones, at the first one's place among its source's links. */
  private static void replace(Map<Node2, List<Part>> in, Map<Node2, List<Part>> out, List<Part> old, Part merged) {
    List<Part> outs = out.get(merged.source);
    // The position is taken before removal and may shift as links are removed, so it is clamped
    // below.
    int at = outs.indexOf(old.get(0));
    for (Part p : old) {
      out.get(p.source).remove(p);
      in.get(p.target).remove(p);
    }
    // Links [p, a, q, b] with old [a, b]: at is 1 and the list becomes [p, merged, q].
    outs.add(Math.max(0, Math.min(at, outs.size())), merged);
    in.get(merged.target).add(merged);
  }
}
