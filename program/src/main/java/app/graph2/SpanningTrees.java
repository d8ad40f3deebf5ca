/*
 * Enumerates edge paths from a source node to a sink node by depth-first search, keeping only
 * those an optional EdgeFilter accepts. Before searching, buildMask marks edges the walk will
 * skip: by node levels in the directed case, and otherwise by edge levels along one source-to-sink
 * path. TreeEdgeIterator computes the first path when built and the next on each advance, keeping
 * its stack, node marks and per-node edge cursors between calls. collectEdges drains one iterator
 * into an array.
 */
package app.graph2;

import app.algo.LayeringUtils;
import app.base.Cursor2;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.util.EdgeFilter;
import app.util.EdgeMaps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class SpanningTrees {

  static EdgeList[] collectEdges(Digraph g, Node2 source, Node2 sink, boolean directed, EdgeFilter filter) {
    int flag = ControlFlags.flag;
    ArrayList al = new ArrayList();
    Cursor2 ei = new TreeEdgeIterator(g, source, sink, directed, filter);

    while (ei.hasNext() && flag==0) {
      al.add(ei.current());
      ei.advance();
    }

    // Each element is a separate EdgeList copy, so later iteration does not alter earlier results.
    return (EdgeList[]) al.toArray(new EdgeList[al.size()]);
  }

  static Cursor2 edgeIterator(Digraph g, Node2 source, Node2 sink, boolean directed) {
    return new TreeEdgeIterator(g, source, sink, directed, null);
  }

  /**
   * The directed case returns after marking by node levels unless the control flag is set, in
   * which case edge-level marks are added as well.
   */
  static Provider buildMask(Digraph g, Node2 source, Node2 sink, boolean directed) {
    EdgeDoubleMap mask = EdgeMaps.edgeMap(new boolean[g.edgeCount()]);
    if (directed) {
      markOuterEdges(g, source, sink, mask);
      if (ControlFlags.flag==0)
        return mask;
    }
    markCrossEdges(g, source, sink, mask);
    return mask;
  }

  private static void markOuterEdges(Digraph g, Node2 source, Node2 sink, EdgeDoubleMap mask) {
    int flag = ControlFlags.flag;
    // the temporary sink-to-source edge only exists while the nodes are layered
    Edge tmp = g.newEdge(sink, source);
    NodeIntMap nlevel = EdgeMaps.nodeMap(new int[g.nodeCount()]);
    LayeringUtils.layerNodes(g, nlevel);
    g.deleteEdge(tmp);
    int slevel = nlevel.getInt(source);
    int elevel = nlevel.getInt(sink);
    int mc = 0;

    // An edge stays unmarked only when source and sink share a level and both of its endpoints lie
    // on that level; if source and sink differ in level, every edge is marked.
    for (EdgeCursor ec = g.edges(); ec.hasNext() && flag==0; ec.advance()) {
      Edge e1 = ec.current();
      if (elevel == slevel
        && nlevel.getInt(e1.source()) == slevel
        && nlevel.getInt(e1.target()) == slevel) {
      } else {
        mask.put(e1, true);
      }
      if (mask.isSet(e1)) {
        mc++;
      }
    }

  }

  private static void markCrossEdges(Digraph g, Node2 source, Node2 sink, EdgeDoubleMap mask) {
    int flag = ControlFlags.flag;
    EdgeDoubleMap elevel = EdgeMaps.edgeMap(new int[g.edgeCount()]);
    LayeringUtils.layerEdges(g, elevel);
    EdgeList path = null;
    // When source equals sink, the source's own edges seed the level set in place of a path.
    if (sink == source) {
      path = new EdgeList(source.edges());
    } else {
      path = PathFinder.findPath(g, source, sink, false);
    }
    Set levels = new HashSet();

    for (EdgeCursor ec = path.cursor(); ec.hasNext() && flag==0; ec.advance()) {
      Edge e1 = ec.current();
      levels.add(new Integer(elevel.getInt(e1)));
    }

    int mc = 0;

    // Edges whose level matches none of the levels on the seed path are marked.
    for (EdgeCursor ec = g.edges(); ec.hasNext() && flag==0; ec.advance()) {
      Edge e1 = ec.current();
      if (!levels.contains(new Integer(elevel.getInt(e1)))) {
        mask.put(e1, true);
      }
      if (mask.isSet(e1)) {
        mc++;
      }
    }

  }

  static 
  class TreeEdgeIterator implements Cursor2 {
    final Digraph g;
    final Node2 source;
    final Node2 sink;
    final boolean directed;
    EdgeList current;
    private EdgeList tmp;
    private NodeList2 stack;
    private NodeIntMap marker;
    private NodeIntMap cursors;
    private EdgeFilter filter;
    private Provider mask;

    TreeEdgeIterator(Digraph g, Node2 source, Node2 sink, boolean directed, EdgeFilter filter) {
      if (g == null || source == null || sink == null) {
        throw new IllegalArgumentException("Arguments need to be non-null");
      }
      // The mask is built from the arguments before any field is set.
      this.mask = SpanningTrees.buildMask(g, source, sink, directed);
      this.g = g;
      this.source = source;
      this.sink = sink;
      this.directed = directed;
      this.filter = filter;
      initialize();
    }

    public void initialize() {
      int flag = ControlFlags.flag;
      this.marker = EdgeMaps.nodeMap(new boolean[g.nodeCount()]);
      this.cursors = EdgeMaps.nodeMap(new EdgeCursor[g.nodeCount()]);

      for (NodeCursor nc = g.nodes(); nc.hasNext() && flag==0; nc.advance()) {
        Node2 n1 = nc.current();
        // Directed search follows out-edges and undirected search all edges. Each cursor keeps
        // its position across calls to findNext.
        this.cursors.put(n1, directed ? n1.outEdges() : n1.edges());
      }

      this.stack = new NodeList2();
      // The source is marked first so no path can pass back through it, except by the sink check
      // when source equals sink.
      this.marker.put(this.source, true);
      this.stack.push(this.source);
      this.tmp = new EdgeList();
      // The first path is found eagerly, so hasNext is correct right after construction.
      this.current = findNext();
    }

    public void advance() {
      this.current = findNext();
    }

    // depth-first search from the source; each call yields the next edge path that reaches the sink
    private EdgeList findNext() {
      int flag = ControlFlags.flag;

      do {

        // The stack holds the nodes of the current path whose cursors are only partly consumed,
        // and tmp holds the edges between them.
        while (!stack.isEmpty() && flag==0) {
          Node2 n1 = this.stack.pop();
          EdgeCursor ec = (EdgeCursor) this.cursors.get(n1);

          do {

            while (ec.hasNext() && flag==0) {
              Edge e1 = ec.current();
              if (this.mask==null || !this.mask.isMasked(e1))  {
                Node2 n2 = e1.opposite(n1);
                if (n2 == this.sink) {
                  // When source equals sink, the path must not end on the edge it just took, which
                  // would otherwise close a trivial cycle over that one edge.
                  if (this.source == this.sink && !this.tmp.isEmpty()) {
                    if (e1 == this.tmp.last()) {
                      ec.advance();
                      continue;
                    }
                  }
                  this.tmp.add(e1);
                  ec.advance();
                  if (this.filter == null
                    || this.filter.accept(this.tmp)) {
                    // n1 goes back on the stack so the next call resumes its cursor after the
                    // accepted edge. The caller gets a copy because the sink edge is dropped from tmp
                    // next, leaving the path to n1.
                    this.stack.push(n1);
                    EdgeList el = new EdgeList(this.tmp);
                    this.tmp.removeLast();
                    return el;
                  }
                  this.tmp.removeLast();
                  continue;
                }
                // Only unmarked nodes are entered, so a node appears at most once on the current
                // path.
                if (!this.marker.isSet(n2)) {
                  this.marker.put(n2, true);
                  // Descending saves n1 with its advanced cursor, extends tmp and switches to n2's
                  // cursor; continue restarts the inner loop on the new cursor.
                  this.stack.push(n1);
                  this.tmp.add(e1);
                  ec.advance();
                  ec = (EdgeCursor) this.cursors.get(n2);
                  n1 = n2;
                  continue;
                }
              }
              ec.advance();
            }

            if (!this.tmp.isEmpty()) {
              this.tmp.remove(this.tmp.removeLast());
            }
            // Unmarking and resetting the cursor on backtrack let later paths pass through this
            // node again, so every distinct path is reachable, not just one per node.
            this.marker.put(n1, false);
            ec.reset();
          } while (false); if (flag!=0) break;

        }

        // An empty stack means the search is exhausted, and null makes hasNext false.
        return null;
      } while (false);

    }

    public Object current() {
      return this.current;
    }

    public boolean hasNext() {
      return this.current != null;
    }

    public int count() {
      int flag = ControlFlags.flag;
      int count = 0;
      Cursor2 ec;

      // Counts with a fresh iterator and no filter, so this iterator's position is untouched and
      // the count can exceed the number of filtered paths.
      for (ec = new TreeEdgeIterator(g, source, sink, directed, null); ec.hasNext() && flag==0; ec.advance()) {
        count++;
      }

      return count;
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }

    public void reset() {
      throw new UnsupportedOperationException();
    }
  }
}
