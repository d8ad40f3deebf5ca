package layout.organic;

import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The nodes of a layout graph with their boxes padded by the spacing, joined by overlap edges: the
 * proximity edges that {@link Relaxer} builds from a triangulation, and the edges that
 * {@link #separate} adds between nodes found overlapping. The node list is in node index order.
 */
class OverlapGraph {
  /**
   * Vertices and edges live in the mesh. This class only wraps each vertex in an OverlapNode.
   */
  private final Mesh mesh;
  private final ArrayList nodes;

  OverlapGraph(LayoutGraph graph, double spacing) {
    mesh = new Mesh(graph, spacing);
    // Position i holds vertex i, because Relaxer looks nodes up by their layout graph node index.
    nodes = new ArrayList(mesh.getVertexCount());
    for (int i = 0; i < mesh.getVertexCount(); i++)
      nodes.add(new OverlapNode(mesh.vertexAt(i), graph));
  }

  Mesh getMesh() {
    return mesh;
  }

  public int nodeCount() {
    return nodes.size();
  }

  public OverlapNode getNode(int i) {
    return (OverlapNode) nodes.get(i);
  }

  /** The live node list. */
  public ArrayList getNodes() {
    return nodes;
  }

  /** The nodes, as bounded objects whose boxes a pair search can meet. */
  public Collection getCandidates() {
    return nodes;
  }

  void addEdge(OverlapNode node, OverlapNode other) {
    OverlapEdge edge = new OverlapEdge(node, other);
    node.addEdge(edge);
    other.addEdge(edge);
  }

  void clearEdges() {
    for (int i = 0; i < nodes.size(); i++)
      getNode(i).clearEdges();
  }

  /** Joins two nodes found overlapping, so that the next pass parts them. */
  public void separate(OverlapNode node, OverlapNode other) {
    addEdge(node, other);
  }

  /** Counts every edge's overlap afresh, sets each node's sum (and its maximum) to it, and returns the total. */
  public double getOverlap() {
    // addOverlap only accumulates, so the sums are cleared first or they would carry the last
    // count.
    for (int i = 0; i < nodes.size(); i++)
      getNode(i).resetOverlap();
    double total = 0;
    for (int i = 0; i < nodes.size(); i++) {
      OverlapNode node = getNode(i);
      for (int k = 0; k < node.edgeCount(); k++) {
        OverlapEdge e = node.getEdge(k);
        // Each edge sits in the lists of both its ends, so it is counted only from its source to
        // count it once.
        if (e.source() == node) {
          double overlap = e.computeOverlap();
          total += overlap;
          e.source().addOverlap(overlap);
          e.target().addOverlap(overlap);
        }
      }
    }
    return total;
  }

  /** Writes the movable nodes' positions to the layout graph and drops the edges. */
  public void dispose() {
    // Positions are written to the layout graph before the vertices are reset.
    mesh.writeBack();
    clearEdges();
    mesh.resetVertices();
  }
}
