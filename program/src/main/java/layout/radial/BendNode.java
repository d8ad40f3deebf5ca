package layout.radial;

import app.base.Edge;
import app.base.ListCursor;

/** The entry of an edge on a ring that the edge crosses between its end nodes. */
class BendNode extends RadialNode {
  private final Edge edge;

  BendNode(Edge edge, int layerIndex) {
    super(layerIndex);
    this.edge = edge;
  }

  Edge node() {
    return edge;
  }

  /** Sets the layer index to the ring that holds this entry. */
  void assignLayer(Layer[] layers) {
    // If no ring holds this entry, the index stays as it was.
    if (layerIndex >= 0 && layerIndex < layers.length && layers[layerIndex].contains(this)) {
      return;
    }
    for (int i = 0; i < layers.length; i++) {
      if (layers[i].contains(this)) {
        layerIndex = i;
        return;
      }
    }
  }

  /**
   * The angle between the placed entries before and after this one along its edge, in
   * proportion to the rings in between; the angle of the one side alone if the other has none.
   */
  double getPreferredAngle() {
    RadialNode in = parent;
    // Bends with no sector yet have no angle, so the search walks past them.
    while (in instanceof BendNode && in.angleSpan <= 0.0) {
      in = in.parent;
    }
    RadialNode out = next(this);
    while (out instanceof BendNode && out.angleSpan <= 0.0) {
      out = next(out);
    }
    boolean hasIn = in != null && in.angleSpan > 0.0, hasOut = out != null && out.angleSpan > 0.0;
    if (!hasIn && !hasOut) {
      return 0.0;
    }
    if (!hasOut) {
      return in.getAngle();
    }
    // With both sides on one ring, t below would divide by zero.
    if (!hasIn || out.layerIndex == in.layerIndex) {
      return out.getAngle();
    }
    double d = RadialLayouter.Polar.angleDifference(in.getAngle(), out.getAngle(), true);
    // This keeps the interpolation on the shorter way round.
    if (d > Math.PI) {
      d -= 2 * Math.PI;
    }
    // Example: in on ring 1, out on ring 4 and this entry on ring 2 give t = 1/3.
    double t = (double) (layerIndex - in.layerIndex) / (out.layerIndex - in.layerIndex);
    return RadialLayouter.Polar.normalizeAngle(in.getAngle() + t * d);
  }

  /** The entry after the given one along its edge: an attached one, else a child. */
  private static RadialNode next(RadialNode n) {
    ListCursor c = n.attached.firstCursor();
    if (c == null) {
      c = n.children.firstCursor();
    }
    return c == null ? null : (RadialNode) c.current();
  }
}
