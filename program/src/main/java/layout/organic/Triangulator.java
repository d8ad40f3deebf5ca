/*
 * Triangulates the vertex positions of a Mesh and stores the result as mesh edges. triangulate
 * sorts a copy of the vertices, nudges coincident ones apart, has buildInitial sweep them into
 * paired directed edges in the mesh's LayoutGraph, and has legalize flip edges that fail an
 * in-circle test. An EdgeDoubleMap links each directed edge to its reverse, and rotateNext and
 * rotatePrev walk faces through it. Finally each pair becomes one mesh edge, and every graph edge
 * is removed.
 */
package layout.organic;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.Provider;
import app.geometry.LineIntersector;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

class Triangulator {

  private Triangulator() {
  }

  public static void triangulate(Mesh grid) {
    Vertex[] vertices = grid.copyVertices();
    // Sorting by x, then y, puts equal positions next to each other, which the nudging loop below
    // relies on.
    Arrays.sort(vertices, new Comparator () {
      public int compare(Object o, Object other) {
        Vertex vertex = (Vertex) o;
        Vertex otherVertex = (Vertex) other;
        if (vertex.getX() < otherVertex.getX()) {
          return -1;
        }
        if (vertex.getX() > otherVertex.getX()) {
          return 1;
        }
        if (vertex.getY() < otherVertex.getY()) {
          return -1;
        }
        if (vertex.getY() > otherVertex.getY()) {
          return 1;
        }
        return 0;
      }
    });
    // shift vertices that share a position so that no two coincide
    double prevX = -Double.MAX_VALUE;
    double prevY = -Double.MAX_VALUE;
    for (int i = 0; i < vertices.length; i++) {
      Vertex vertex = vertices[i];
      double x = vertex.getX();
      double y = vertex.getY();
      // Example: vertices at (5, 2), (5, 2) and (5, 2.05) end up at y 2, 2.1 and 2.2, since each
      // one is compared with the already shifted y before it. The Vertex objects are shared with
      // the mesh, so the mesh sees the shift.
      if (prevX == x && y <= prevY) {
        y = prevY + 0.1;
        vertex.setY(y);
      }
      prevX = x;
      prevY = y;
    }
    LayoutGraph layoutgraph = grid.getTriangulation();
    EdgeDoubleMap edgedoublemap = layoutgraph.createEdgeMap();
    Edge edge = buildInitial(grid, vertices, edgedoublemap);
    // With fewer than two vertices buildInitial creates nothing and returns null.
    if (edge != null)
      legalize(grid, edgedoublemap, edge);
    layoutgraph.disposeEdgeMap(edgedoublemap);
    grid.resetVertices();
    Edge[] edges = layoutgraph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      Edge current = edges[i];
      // Keeping only the direction whose source index is lower gives one mesh edge per pair.
      if (current.source().index() < current.target().index())
        grid.addEdge(grid.vertexOf(current.source()),
                     grid.vertexOf(current.target()));
      layoutgraph.removeEdge(current);
    }
  }

  private static void legalize(Mesh grid, EdgeDoubleMap edgedoublemap,
                               Edge edge) {
    // With three or fewer vertices there is no interior edge to flip.
    if (grid.getVertexCount() <= 3)
      return;
    LayoutGraph layoutgraph = grid.getTriangulation();
    // edges of the outer face starting at the given edge are never flipped
    boolean[] boundary = new boolean[layoutgraph.edgeCount()];
    Edge boundaryEdge = edge;
    do {
      boundary[boundaryEdge.index()] = true;
      boundaryEdge = rotateNext(boundaryEdge, edgedoublemap);
    } while (boundaryEdge != edge);
    ArrayList arraylist = new ArrayList(layoutgraph.nodeCount() * 6);
    EdgeCursor edgecursor = layoutgraph.edges();
    while (edgecursor.ok()) {
      arraylist.add(edgecursor.edge());
      edgecursor.next();
    }
    while (!arraylist.isEmpty()) {
      Edge current = (Edge) arraylist.remove(arraylist.size() - 1);
      Edge reverse = (Edge) edgedoublemap.get(current);
      if (!boundary[current.index()] && !boundary[reverse.index()]) {
        Edge reverseNext = rotateNext(reverse, edgedoublemap);
        Edge currentNext = rotateNext(current, edgedoublemap);
        // first and third are the source and target of current, and second and fourth are the
        // vertices that follow them on the faces on either side.
        Vertex first = grid.vertexOf(reverseNext.source());
        Vertex second = grid.vertexOf(reverseNext.target());
        Vertex third = grid.vertexOf(currentNext.source());
        Vertex fourth = grid.vertexOf(currentNext.target());
        // The orientation tests require the quadrilateral to be convex at first and third, so the
        // new diagonal stays inside it. The flip happens only when fourth lies inside the circle
        // through the other three.
        if (isCounterClockwise(fourth, first, second)
            && isCounterClockwise(second, third, fourth)
            && inCircle(first, second, third, fourth) > 0) {
          Edge reverseFollow = rotateNext(reverseNext, edgedoublemap);
          Edge currentFollow = rotateNext(currentNext, edgedoublemap);
          // These four edges may now fail the test, so they are pushed back for another check.
          arraylist.add(reverseNext);
          arraylist.add(reverseFollow);
          arraylist.add(currentNext);
          arraylist.add(currentFollow);
          // The same two edge objects become the other diagonal, so their entries in the edge map
          // stay valid.
          layoutgraph.changeEdge(current, reverseFollow, currentNext, Digraph.BEFORE, Digraph.BEFORE);
          layoutgraph.changeEdge(reverse, currentFollow, reverseNext, Digraph.BEFORE, Digraph.BEFORE);
        }
      }
    }
  }

  /**
   * Returns the sign of a determinant taken relative to the first vertex; it is positive when
   * fourth lies inside the circle through the first three and those run counter-clockwise.
   * Example: (0, 0), (1, 0), (0, 1) and fourth (0.5, 0.5) give coeffX 1, coeffY 1, coeffSquared -1
   * and determinant 0.5, so 1.
   */
  private static int inCircle(Vertex vertex, Vertex second,
                              Vertex third, Vertex fourth) {
    double originX = vertex.getX();
    double originY = vertex.getY();
    double bx = second.getX() - originX;
    double by = second.getY() - originY;
    double bSquared = bx * bx + by * by;
    double cx = third.getX() - originX;
    double cy = third.getY() - originY;
    double cSquared = cx * cx + cy * cy;
    double coeffX = cy * bSquared - by * cSquared;
    double coeffY = bx * cSquared - cx * bSquared;
    double coeffSquared = by * cx - bx * cy;
    double dx = fourth.getX() - originX;
    double dy = fourth.getY() - originY;
    double determinant = coeffX * dx + coeffY * dy
                    + coeffSquared * (dx * dx + dy * dy);
    if (determinant != 0.0)
      return determinant > 0.0 ? 1 : -1;
    return 0;
  }

  private static Edge buildInitial(Mesh grid, Vertex[] vertices,
                                   EdgeDoubleMap edgedoublemap) {
    if (vertices.length < 2)
      return null;
    LayoutGraph layoutgraph = grid.getTriangulation();
    Vertex vertex = vertices[0];
    Vertex current = vertices[1];
    Edge edge = layoutgraph.createEdge(vertex.getNode(), current.getNode());
    Edge reverse = layoutgraph.createEdge(current.getNode(), vertex.getNode());
    edgedoublemap.set(edge, reverse);
    edgedoublemap.set(reverse, edge);
    int i = 2;
    // add the sorted vertices one by one, connecting each to the visible part of the hull
    while (i < vertices.length) {
      // The previous sorted vertex is the last one added, and its first out edge is the newest
      // back edge.
      Edge hullEdge = current.getNode().firstOutEdge();
      current = vertices[i];
      boolean bool;
      do {
        // Steps back along the hull while the new vertex lies left of the edge; the next loop then
        // links it forward while isLeftOf holds.
        hullEdge = rotatePrev(hullEdge, edgedoublemap);
        bool = isLeftOf(current, hullEdge, grid);
      } while (bool);
      do {
        Edge next = rotateNext(hullEdge, edgedoublemap);
        Edge inserted = layoutgraph.insertEdge(next.source(), next,
                                               current.getNode(), null, Digraph.BEFORE, Digraph.AFTER);
        // The newest back edge goes first, so firstOutEdge gives the hull edge the next vertex starts at.
        Edge back = layoutgraph.createEdge(current.getNode(), current.getNode().firstOutEdge(),
                                           next.source(), null, Digraph.BEFORE, Digraph.AFTER);
        edgedoublemap.set(inserted, back);
        edgedoublemap.set(back, inserted);
        hullEdge = next;
        bool = isLeftOf(current, hullEdge, grid);
      } while (bool);
      i++;
    }
    // the last back edge leaves the rightmost vertex along the outer face
    edge = layoutgraph.getEdgeArray()[layoutgraph.edgeCount() - 1];
    return edge;
  }

  /**
   * Steps back in the cyclic out-edge order at the source, wrapping to the last out edge, and
   * returns that edge's reverse.
   */
  private static Edge rotatePrev(Edge edge, Provider provider) {
    Edge prev = edge.prevOutEdge();
    if (prev == null)
      prev = edge.source().lastOutEdge();
    return (Edge) provider.get(prev);
  }

  /**
   * Takes the out edge after the reverse at this edge's target, wrapping to the first; repeated
   * calls trace a face, as legalize does for the boundary.
   */
  private static Edge rotateNext(Edge edge, Provider provider) {
    Edge reverse = (Edge) provider.get(edge);
    Edge next = reverse.nextOutEdge();
    return next == null ? reverse.source().firstOutEdge() : next;
  }

  private static boolean isCounterClockwise(Vertex vertex, Vertex second,
                                            Vertex third) {
    double x1 = vertex.getX();
    double y1 = vertex.getY();
    double x2 = second.getX();
    double y2 = second.getY();
    double x3 = third.getX();
    double y3 = third.getY();
    return LineIntersector.orientation(x1, y1, x2, y2, x3, y3)
           > 0;
  }

  /**
   * A collinear vertex gives orientation zero and so counts as not left.
   */
  private static boolean isLeftOf(Vertex vertex, Edge edge, Mesh grid) {
    Vertex start = grid.vertexOf(edge.source());
    Vertex end = grid.vertexOf(edge.target());
    double startX = start.getX();
    double startY = start.getY();
    double endX = end.getX();
    double endY = end.getY();
    return (LineIntersector.orientation
            (vertex.getX(), vertex.getY(), startX, startY, endX, endY))
           > 0;
  }
}
