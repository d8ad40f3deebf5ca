package layout.radial;

import java.util.ArrayList;
import java.util.List;

/**
 * From entry to entry along a spiral: the angle turns the short way and the radius changes evenly,
 * with a bend every few degrees.
 */
class ArcRouter implements EdgeRouter {
  private static final double STEP = Math.PI / 18;

  public List route(List path, Layer[] layers) {
    List result = new ArrayList();
    for (int i = 0; i + 1 < path.size(); i++) {
      RadialNode p = (RadialNode) path.get(i), q = (RadialNode) path.get(i + 1);
      double r0 = layers[p.layerIndex].getRadius(), r1 = layers[q.layerIndex].getRadius();
      // the centre has no angle of its own: from there the edge goes straight out
      double a0 = r0 > 0 ? p.getAngle() : q.getAngle(), a1 = r1 > 0 ? q.getAngle() : a0;
      double turn = EdgeRouter.turn(a0, a1);
      // Interior points are spaced at most 10 degrees apart, and a zero turn gives none. Example:
      // a 25 degree turn gives 3 steps, with bends at 1/3 and 2/3.
      int steps = (int) Math.ceil(Math.abs(turn) / STEP);
      for (int k = 1; k < steps; k++) {
        double t = (double) k / steps;
        result.add(RadialLayouter.Polar.toCartesian(r0 + t * (r1 - r0), a0 + t * turn));
      }
      // The last entry is the end node itself, so it is not a bend.
      if (i + 2 < path.size()) {
        result.add(EdgeRouter.position(q, layers));
      }
    }
    return result;
  }
}
