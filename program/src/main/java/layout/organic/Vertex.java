package layout.organic;

import app.base.Node2;
import app.geom.Point2D2;

import java.util.ArrayList;

/** A node of a {@link Mesh}: its center, its padded size, whether it is fixed, its mesh edges and the energy they give it. */
class Vertex {
  private final Node2 node;
  private final boolean fixed;
  private final double width;
  private final double height;
  private final ArrayList edges = new ArrayList();
  private double x;
  private double y;
  private double energy;

  /**
   * The center is taken as plain coordinates. Width and height cannot change after construction.
   */
  Vertex(Node2 node, boolean fixed, Point2D2 center, double width, double height) {
    this.node = node;
    this.fixed = fixed;
    this.x = center.getX();
    this.y = center.getY();
    this.width = width;
    this.height = height;
  }

  public Node2 getNode() {
    return node;
  }

  public boolean isFixed() {
    return fixed;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public void setX(double x) {
    this.x = x;
  }

  public void setY(double y) {
    this.y = y;
  }

  public Point2D2 getPosition() {
    return new Point2D2(x, y);
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public void addEdge(MeshEdge edge) {
    edges.add(edge);
  }

  public void clearEdges() {
    edges.clear();
  }

  /** The live list of this vertex's mesh edges. */
  public ArrayList getEdges() {
    return edges;
  }

  public double getEnergy() {
    return energy;
  }

  public void addEnergy(double d) {
    energy += d;
  }

  public void resetEnergy() {
    energy = 0;
  }

  /**
   * How deep the padded boxes of two vertices overlap: the shorter of the two pushes, in x or in
   * y, that would part them; 0 when they do not overlap.
   */
  static double overlap(Vertex a, Vertex b) {
    // Example: widths 20 and 30 with centers 10 apart give ox = 25 - 10 = 15. Heights 10 and 10
    // with centers 4 apart give oy = 6. The overlap is 6.
    double ox = (a.width + b.width) / 2 - Math.abs(a.x - b.x);
    double oy = (a.height + b.height) / 2 - Math.abs(a.y - b.y);
    // Boxes that only touch (ox or oy equal to 0) count as no overlap.
    return ox > 0 && oy > 0 ? Math.min(ox, oy) : 0;
  }
}
