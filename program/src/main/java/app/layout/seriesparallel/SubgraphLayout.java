package app.layout.seriesparallel;

import app.base.BendList;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing of one part of the graph: a box of a width and a height whose upper left corner lies
 * at (x, y) in the frame of the part around it, with the nodes the part places itself (its
 * children, see {@link #getChildren()}). Moving the box ({@link #setOffset}) moves these nodes
 * along; the nodes of the parts inside move with their own boxes. The offset ({@link #getOffsetX},
 * {@link #getOffsetY}) is kept for the layouter, which turns it from the move made while the
 * enclosing part was laid out into the box's place in the whole drawing.
 */
class SubgraphLayout {
  /** An edge at the border of the part, with its bends seen from that end. */
  static class EdgeEntry {
    private final Edge edge;
    private BendList bends;

    EdgeEntry(Edge edge, BendList bends) {
      this.edge = edge;
      this.bends = bends;
    }

    Edge getEdge() {
      return edge;
    }

    BendList getBends() {
      return bends;
    }

    void setBends(BendList bends) {
      this.bends = bends;
    }
  }

  /** The box of a part in the frame around it. */
  static class Extent {
    private final double left, top, right, bottom;

    Extent(double left, double top, double right, double bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
    }

    double getLeft() {
      return left;
    }

    double getTop() {
      return top;
    }

    double getRight() {
      return right;
    }

    double getBottom() {
      return bottom;
    }
  }

  private final LayoutGraph graph;
  private final NodeList2 nodes = new NodeList2();
  /**
   * Outgoing entries start with GenericNode; Placement.connect sets the bends of both ends.
   */
  private final List<EdgeEntry> incoming = new ArrayList<>(), outgoing = new ArrayList<>();
  private double x, y, width, height;
  private double offsetX, offsetY;
  private SubgraphLayout previous, next;

  SubgraphLayout(LayoutGraph graph) {
    this.graph = graph;
  }

  /** Makes this the drawing of the node alone: its box is the node's. */
  void initialize(Node2 node, LayoutGraph graph) {
    // Replaces any nodes placed before; the box becomes the node's own.
    nodes.clear();
    nodes.add(node);
    x = graph.getX(node);
    y = graph.getY(node);
    width = graph.getWidth(node);
    height = graph.getHeight(node);
  }

  /** Places a node of this part with its upper left corner at (left, top) of this part's frame. */
  void place(Node2 node, double left, double top) {
    // Coordinates are in this part's frame; setOffset later moves the node with the box.
    graph.setLocation(node, left, top);
    nodes.add(node);
  }

  void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  /** Moves the box and the nodes this part places by (dx, dy). */
  void setOffset(double dx, double dy) {
    // A box at x 5 moved by (10, 0) ends at x 15, and each node placed here moves 10 right too.
    x += dx;
    y += dy;
    // Only nodes placed here move; nodes of inner parts move with their own boxes.
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      graph.setLocation(nc.node(), graph.getX(nc.node()) + dx, graph.getY(nc.node()) + dy);
    }
  }

  double getX() {
    return x;
  }

  double getY() {
    return y;
  }

  double getWidth() {
    return width;
  }

  double getHeight() {
    return height;
  }

  /** Where the part starts along the flow of the drawing, which runs downwards: its top. */
  double getLeft() {
    return y;
  }

  /** Where the part ends along the flow: its bottom. */
  double getRight() {
    return y + height;
  }

  Extent getExtent() {
    // A box at (5, 10), 20 by 30, gives right 25 and bottom 40.
    return new Extent(x, y, x + width, y + height);
  }

  double getOffsetX() {
    return offsetX;
  }

  double getOffsetY() {
    return offsetY;
  }

  /**
   * Kept apart from x and y; setOffset does not change it.
   */
  void setOffsetX(double offsetX) {
    this.offsetX = offsetX;
  }

  void setOffsetY(double offsetY) {
    this.offsetY = offsetY;
  }

  /** The nodes this part places itself. */
  NodeCursor getChildren() {
    return nodes.nodes();
  }

  List<EdgeEntry> getIncomingEdges() {
    return incoming;
  }

  List<EdgeEntry> getOutgoingEdges() {
    return outgoing;
  }

  void link(SubgraphLayout previous, SubgraphLayout next) {
    // Null leaves that neighbour as it is, so one side can be set without clearing the other.
    if (previous != null) this.previous = previous;
    if (next != null) this.next = next;
  }

  SubgraphLayout getPrevious() {
    return previous;
  }

  SubgraphLayout getNext() {
    return next;
  }
}
