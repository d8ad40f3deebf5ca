package layout.radial;

/** An edge router whose bends keep to rings between the rings of the nodes. */
abstract class BendRouter implements EdgeRouter {
  /** Whether the detour rings lie midway between the node rings. */
  boolean balanced;
  /** Distance of a detour ring from the nodes of its ring. */
  double spacing = 25;
  /** Smaller turns (degrees) than this get no detour. */
  double minBendAngle = 5;

  void setBalanced(boolean balanced) {
    this.balanced = balanced;
  }

  void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * The value is in degrees. FixedRouter converts it with Math.toRadians before comparing it with
   * a turn.
   */
  void setMinBendAngle(double minBendAngle) {
    this.minBendAngle = minBendAngle;
  }
}
