package layout.organic;

/** Rebuilds the proximity edges of an overlap graph from a triangulation of its nodes' current positions. */
final class Relaxer {

  private Relaxer() {
  }

  /** The layout graph must have no edges; edges between two fixed nodes are left out. */
  static void relax(OverlapGraph graph) {
    Mesh mesh = graph.getMesh();
    Triangulator.triangulate(mesh);
    // Cleared first, so edges from the last triangulation and from separate() do not pile up.
    graph.clearEdges();
    for (int i = 0; i < mesh.getEdgeCount(); i++) {
      MeshEdge edge = mesh.edgeAt(i);
      // Neither end of such an edge can move.
      if (edge.getSource().isFixed() && edge.getTarget().isFixed())
        continue;
      graph.addEdge(graph.getNode(edge.getSource().getNode().index()),
                    graph.getNode(edge.getTarget().getNode().index()));
    }
  }
}
