package layout.radial;

import app.base.BendList;
import app.base.ListCursor;

/**
 * An entry of a ring of the radial layout: a node of the graph, a bend of a long edge, or the
 * centre that several roots share. The entries form a tree through {@link #parent} and
 * {@link #children}; each one owns the sector from {@link #startAngle} of size {@link #angleSpan}
 * (radians) that its children share on the next ring.
 */
class RadialNode {
  /** Index of the ring (layer) that holds this entry. */
  int layerIndex;
  /** The entry one ring inwards that this one hangs below; null for the centre. */
  RadialNode parent;
  /** The entries hanging below this one, in angular order. */
  final BendList children = new BendList();
  /** Entries linked to this one as the next step of an edge without hanging below it. */
  final BendList attached = new BendList();
  /** The outermost ring that the subtree below this entry reaches; set by the parent's {@link #updateChildren}. */
  int depth;
  /** Length this entry needs along its ring. */
  double size;
  /** Sum of the arc lengths the children need on the next ring. */
  double weight;
  /** Angle this entry needs, and the largest angle it may take. */
  double scale, limit;
  /** The sector of this entry. */
  double startAngle, angleSpan;

  RadialNode(int layerIndex) {
    this.layerIndex = layerIndex;
  }

  /** Clears the results of an angle pass. */
  void initialize() {
    // Depth, size and the tree links are left as they are.
    startAngle = 0.0;
    angleSpan = 0.0;
    weight = 0.0;
    scale = 0.0;
    limit = 0.0;
  }

  boolean hasChildren() {
    return !children.isEmpty();
  }

  void addChild(RadialNode child) {
    children.add(child);
  }

  void attachChild(RadialNode child) {
    attached.add(child);
  }

  /** The middle of the sector, in [0, 2*PI). */
  double getAngle() {
    // Normalized, so a sector that passes 2*PI still gives an angle below 2*PI.
    return RadialLayouter.Polar.normalizeAngle(startAngle + angleSpan / 2.0);
  }

  /** Sets the depth of each child and orders the children by it, shallow ones first. */
  void updateChildren() {
    for (ListCursor c = children.firstCursor(); c != null; c = c.next()) {
      RadialNode child = (RadialNode) c.current();
      // A child's depth is the outermost ring in its subtree, counting its own ring.
      child.depth = child.reach();
    }
    children.sort((a, b) -> Integer.compare(((RadialNode) a).depth, ((RadialNode) b).depth));
  }

  /**
   * Recursive, so the call depth grows with the number of rings below.
   */
  private int reach() {
    int r = layerIndex;
    for (ListCursor c = children.firstCursor(); c != null; c = c.next()) {
      r = Math.max(r, ((RadialNode) c.current()).reach());
    }
    return r;
  }
}
