package layout.organic;

import app.geom.Bounded;
import app.geom.Rect;
import app.graph.LayoutGraph;

import java.util.ArrayList;

/**
 * A node of an {@link OverlapGraph}: a mesh vertex with the overlap edges that meet it and the sum
 * of their overlaps. A fixed node keeps its position: setting it does nothing.
 */
class OverlapNode implements Bounded {
  private final Vertex vertex;
  private final LayoutGraph graph;
  private final ArrayList edges = new ArrayList();
  private double overlap;
  private double maxOverlap;
  private boolean blocked;

  OverlapNode(Vertex vertex, LayoutGraph graph) {
    this.vertex = vertex;
    this.graph = graph;
  }

  public Vertex getVertex() {
    return vertex;
  }

  public boolean isFixed() {
    return vertex.isFixed();
  }

  public double getX() {
    return vertex.getX();
  }

  public double getY() {
    return vertex.getY();
  }

  public void setX(double x) {
    // A fixed node ignores this, and shiftTo relies on that.
    if (!isFixed())
      vertex.setX(x);
  }

  public void setY(double y) {
    if (!isFixed())
      vertex.setY(y);
  }

  /** The padded box around the current position. */
  public Rect getBounds() {
    // The width and height are the padded size, and the box is placed by its left/top corner.
    return new Rect(getX() - vertex.getWidth() / 2, getY() - vertex.getHeight() / 2,
                    vertex.getWidth(), vertex.getHeight());
  }

  public int edgeCount() {
    return edges.size();
  }

  public OverlapEdge getEdge(int i) {
    return (OverlapEdge) edges.get(i);
  }

  void addEdge(OverlapEdge edge) {
    edges.add(edge);
  }

  void clearEdges() {
    edges.clear();
  }

  /** The sum of the overlaps of this node's edges, as far as they were added up. */
  public double getOverlap() {
    return overlap;
  }

  /** The largest sum this node had since its overlap was last counted afresh. */
  public double getMaxOverlap() {
    return maxOverlap;
  }

  public void addOverlap(double d) {
    overlap += d;
    // The maximum is kept because shiftTo can add negative deltas, which lower the sum again.
    maxOverlap = Math.max(maxOverlap, overlap);
  }

  void resetOverlap() {
    overlap = 0;
    maxOverlap = 0;
  }

  public boolean isBlocked() {
    return blocked;
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }

  /**
   * Shifts the node to the right (never to the left) until its padded box starts at x or
   * later, and brings the overlaps of its edges, and their ends' sums, up to date.
   */
  public void shiftTo(double x) {
    // Moves the center to x plus half the width, but never leftwards. Example: width 20 and x 100
    // give a center of at least 110.
    setX(Math.max(getX(), x + vertex.getWidth() / 2));
    for (int i = 0; i < edges.size(); i++) {
      OverlapEdge e = (OverlapEdge) edges.get(i);
      // The same change, from the edge's desired overlap to its overlap at the new position, goes
      // to both ends.
      double delta = -e.getDesiredOverlap() + e.computeOverlap();
      e.source().addOverlap(delta);
      e.target().addOverlap(delta);
    }
  }

  /** Gives the node's position to the layout graph (fixed nodes keep theirs) and lifts the block for the next pass. */
  public void applyPosition() {
    if (!isFixed())
      graph.setCenter(vertex.getNode(), getX(), getY());
    // Fixed nodes are unblocked too.
    blocked = false;
  }
}
