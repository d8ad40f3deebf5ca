package layout.radial;

import app.geom.Point2D2;

import java.util.List;

/** Routes an edge of the radial layout along the ring entries it passes. */
interface EdgeRouter {

  /**
   * Returns the bends (Point2D2, centre of the rings at the origin) of the edge whose entries,
   * from source to target, the path holds: a {@link RealNode} at each end and a {@link BendNode}
   * for each ring crossed.
   */
  List route(List path, Layer[] layers);

  /** The place of a ring entry. */
  static Point2D2 position(RadialNode node, Layer[] layers) {
    return RadialLayouter.Polar.toCartesian(layers[node.layerIndex].getRadius(), node.getAngle());
  }

  /** The signed angle from a to b the short way round. */
  static double turn(double a, double b) {
    double d = RadialLayouter.Polar.angleDifference(a, b, true);
    return d > Math.PI ? d - 2 * Math.PI : d;
  }
}
