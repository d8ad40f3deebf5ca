package app.layout.seriesparallel;

import app.base.Edge;
import app.base.Node2;

import java.util.List;

/**
 * What a node of the decomposition tree stands for: an edge of the graph, a parallel part (branches
 * between the same two nodes) or a series part (parts one after the other, joined at nodes). The
 * tree's root is a series part that also places the graph's source and sink.
 */
class DecompositionInfo {
  /**
   * Kinds of part; the same numbers are passed to Decomposer.createNode.
   */
  static final int EDGE = 0, PARALLEL = 1, SERIES = 2;

  private final int type;
  private final Node2 source, target;
  private final Edge edge;
  private final List<Node2> joints;
  private final boolean outer;

  DecompositionInfo(int type, Node2 source, Node2 target, Edge edge, List<Node2> joints, boolean outer) {
    this.type = type;
    this.source = source;
    this.target = target;
    this.edge = edge;
    this.joints = joints;
    this.outer = outer;
  }

  int getType() {
    return type;
  }

  /** The node the part starts at: for a series part its first joint, else its source. */
  Node2 getNode() {
    // A series part with no joints, such as a root wrapped around one child, falls back to its
    // source.
    return type == SERIES && !joints.isEmpty() ? joints.get(0) : source;
  }

  /** The position, among the out-edges of {@link #getNode()}, of the edge the part starts with. */
  int getIndex() {
    // Only edge parts have a position; the other kinds give 0.
    if (type != EDGE) {
      return 0;
    }
    int i = 0;
    // If the edge is not among the source's out-edges, the loop runs to the end and gives the
    // out-degree.
    for (Edge e = source.firstOutEdge(); e != null && e != edge; e = e.nextOutEdge()) {
      i++;
    }
    return i;
  }

  Node2 getSource() {
    return source;
  }

  Node2 getTarget() {
    return target;
  }

  /** The edge of an edge part. */
  Edge getEdge() {
    return edge;
  }

  /** The nodes between the children of a series part, in order. */
  List<Node2> getJoints() {
    return joints;
  }

  /** Whether the part also places its source and sink: the root does. */
  boolean isOuter() {
    return outer;
  }
}
