/*
 * Mirrors the nodes of a layout graph as Vertex objects and keeps a reusable pool of MeshEdge
 * objects between them. Each vertex takes its node's center, and its width and height plus the
 * padding d. Nodes flagged under FIXED_NODE_KEY stay out of the movable list. After resetVertices
 * empties the edge set, addEdge refills it, computeEnergy sums over the live edges, and writeBack
 * copies movable vertex positions back to the graph's node centers.
 */
package layout.organic;

import app.base.BendList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.geom.Point2D2;
import app.graph.LayoutGraph;

import java.util.ArrayList;

class Mesh {
  private final LayoutGraph triangulation;
  private final Vertex[] vertices;
  private final BendList vertexList;
  private ArrayList edges;
  private ArrayList movableVertices;
  private int edgeCount;

  Mesh(LayoutGraph layoutgraph, double d) {
    triangulation = layoutgraph;
    edgeCount = 0;
    edges = new ArrayList(layoutgraph.nodeCount() * 4);
    vertices = new Vertex[layoutgraph.nodeCount()];
    movableVertices = new ArrayList(layoutgraph.nodeCount());
    vertexList = new BendList();
    Provider provider
      = layoutgraph.getDataProvider(OrganicOverlapRemover.FIXED_NODE_KEY);
    NodeCursor nodecursor = layoutgraph.nodes();
    while (nodecursor.ok()) {
      Node2 node = nodecursor.node();
      // Without a FIXED_NODE_KEY provider every node is movable.
      boolean fixed = provider != null && provider.getBool(node);
      Vertex vertex
	= new Vertex(node, fixed, layoutgraph.getCenter(node),
                     layoutgraph.getWidth(node) + d,
                     layoutgraph.getHeight(node) + d);
      if (!fixed)
	movableVertices.add(vertex);
      // node.index() indexes this array directly, so it must lie in [0, nodeCount).
      vertices[node.index()] = vertex;
      vertexList.add(vertex);
      nodecursor.next();
    }
  }

  public LayoutGraph getTriangulation() {
    return triangulation;
  }

  public Point2D2 pointOf(Node2 node) {
    return vertexOf(node).getPosition();
  }

  public Vertex vertexOf(Node2 node) {
    return vertexAt(node.index());
  }

  public Vertex vertexAt(int i) {
    return vertices[i];
  }

  /**
   * A shallow copy: reordering it leaves the mesh's order intact, but the Vertex objects are
   * shared, so changing one changes it in the mesh too.
   */
  public Vertex[] copyVertices() {
    Vertex[] copy = new Vertex[vertices.length];
    System.arraycopy(vertices, 0, copy, 0, vertices.length);
    return copy;
  }

  public double computeEnergy() {
    double d = 0.0;
    for (int i = 0; i < vertices.length; i++)
      vertices[i].resetEnergy();
    for (int i = 0; i < edgeCount; i++) {
      MeshEdge edge = (MeshEdge) edges.get(i);
      Vertex source = edge.getSource();
      Vertex target = edge.getTarget();
      // Edges between two fixed vertices add nothing, to the total or to either endpoint.
      if (!source.isFixed() || !target.isFixed()) {
	double energy = edge.getEnergy();
	source.addEnergy(energy);
	target.addEnergy(energy);
	d += energy;
      }
    }
    return d;
  }

  public MeshEdge edgeAt(int i) {
    return (MeshEdge) edges.get(i);
  }

  public int getVertexCount() {
    return vertices.length;
  }

  public int getEdgeCount() {
    return edgeCount;
  }

  public ArrayList getMovableVertices() {
    return movableVertices;
  }

  public BendList getVertexList() {
    return vertexList;
  }

  public MeshEdge addEdge(Vertex vertex, Vertex other) {
    MeshEdge edge;
    // Slots from edgeCount up to edges.size() hold MeshEdge objects left over from before the last
    // resetVertices, so they are rewired instead of allocated.
    if (edgeCount < edges.size()) {
      edge = (MeshEdge) edges.get(edgeCount);
      edge.setSource(vertex);
      edge.setTarget(other);
    } else {
      edge = new MeshEdge(vertex, other);
      edges.add(edge);
    }
    edgeCount++;
    vertex.addEdge(edge);
    other.addEdge(edge);
    return edge;
  }

  public void writeBack() {
    for (int i = 0; i < movableVertices.size(); i++) {
      Vertex vertex = (Vertex) movableVertices.get(i);
      triangulation.setCenter(vertex.getNode(), vertex.getX(), vertex.getY());
    }
  }

  public void resetVertices() {
    // Only the count drops to zero; the MeshEdge objects stay in the list for addEdge to reuse.
    edgeCount = 0;
    for (int i = 0; i < vertices.length; i++)
      vertices[i].clearEdges();
  }
}
