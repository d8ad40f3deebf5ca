package layout.radial;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes each step of an edge radially and along a ring: between entries on different rings the
 * edge leaves the inner one straight outwards to a detour ring, follows that ring to the angle of
 * the outer one and goes straight in (the detour ring lies midway when balanced, else spacing
 * outside the inner ring's nodes, never beyond the middle); between entries on one ring it follows
 * a ring spacing outside (side 1) or inside (side 0) that ring's nodes. Steps that turn less than
 * the minimum bend angle, and steps from the centre, stay straight.
 */
class FixedRouter extends BendRouter {
  private static final double STEP = Math.PI / 18;
  private final int side;

  FixedRouter() {
    this(0);
  }

  FixedRouter(int side) {
    this.side = side;
  }

  public List route(List path, Layer[] layers) {
    List result = new ArrayList();
    for (int i = 0; i + 1 < path.size(); i++) {
      RadialNode p = (RadialNode) path.get(i), q = (RadialNode) path.get(i + 1);
      Layer lp = layers[p.layerIndex], lq = layers[q.layerIndex];
      double ring;
      if (p.layerIndex == q.layerIndex) {
        // Side 1 goes outside the ring and any other value goes inside.
        ring = lp.getRadius() + (side == 1 ? 1 : -1) * (lp.getWidth() + spacing);
        // An inside ring that would fall below the centre is replaced by half the radius.
        if (ring < 0) {
          ring = lp.getRadius() / 2;
        }
      } else {
        Layer in = p.layerIndex < q.layerIndex ? lp : lq, out = in == lp ? lq : lp;
        double middle = (in.getRadius() + out.getRadius()) / 2;
        // Example: inner radius 100, width 20, outer radius 200 and spacing 25 give min(150, 145)
        // = 145.
        ring = balanced ? middle : Math.min(middle, in.getRadius() + in.getWidth() + spacing);
      }
      double a0 = p.getAngle(), turn = EdgeRouter.turn(a0, q.getAngle());
      boolean straight = Math.abs(turn) < Math.toRadians(minBendAngle)
          || lp.getRadius() <= 0 || lq.getRadius() <= 0;
      if (!straight) {
        // The arc includes both of its ends (k from 0 to steps). The max guards a zero turn when
        // the minimum bend angle is 0.
        int steps = Math.max(1, (int) Math.ceil(Math.abs(turn) / STEP));
        for (int k = 0; k <= steps; k++) {
          result.add(RadialLayouter.Polar.toCartesian(ring, a0 + turn * k / steps));
        }
      }
      if (i + 2 < path.size()) {
        result.add(EdgeRouter.position(q, layers));
      }
    }
    return result;
  }
}
