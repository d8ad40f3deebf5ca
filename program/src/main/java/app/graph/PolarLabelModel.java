package app.graph;

import app.base.BendList;
import app.geom.GeometryUtils;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;

/**
 * Places a label at a position given in polar coordinates.
 * The pole is the center of the source node's bounds. The polar axis
 * runs from the pole to the first point of the label path, or to the
 * center of the target node's bounds if the path has no points.
 */
public class PolarLabelModel implements LabelModel {

    
  /**
   * Parameter of this model: radius, angle and label rotation.
   */  
  public static class PolarCoordinate {
    /*
     * radius
     */
    double distance;
    /*
     * angle in radians
     */
    double angle;
    /*
     * rotation angle in radians
     */
    double rotation;

    /**
     * Creates a new instance with a default radius of <code>50</code>
     * and a default angle of <code>0</code>.
     */
    public PolarCoordinate() {
      this(50, 0d, 0d);
    }
    /**
     * Creates a new instance with given radius and angle.
     * The angle is measured in radians.
     */
    public PolarCoordinate(final double distance, final double angle) {
      this(distance, angle, 0d);
    }

    /**
     * Creates a new instance with given radius, angle and rotation.
     * The angles are measured in radians.
     */
    public PolarCoordinate( double distance, double angle, double rotation ) {
      this.distance = distance;
      this.angle = angle;
      this.rotation = rotation;
    }

    /**
     * Gets the currently set rotation angle that should be applied to the label.
     * The angle is measured in radians.
     * @return the rotation angle for the label
     * @see #setRotation(double)
     */
    public double getRotation(){
      return rotation;
    }
    /**
     * Sets the rotation angle that should be applied to the label.
     * The angle is measured in radians.
     * @param angle the rotation angle for the label
     * @see #getRotation()
     */
    public void setRotation( double angle ){
      rotation = angle;
    }
    /**
     * Gets the parameter data as 2D point. The x and y
     * coordinate values of the returned point are used
     * to store the radius and the angle of this instance.
     */
    public Point2D2 toPoint() {
      return new Point2D2( distance, angle);
    }

    /**
     * Sets the radius and angle of this instance.
     * The angle is measured in radians.
     */
    public void setDistanceAndAngle(final double distance, final double angle) {
      this.distance = distance;
      this.angle = angle;
    }
    
    public String toString (){
      return getClass() + " radius=" + distance + "  theta(deg)=" + 
        GeometryUtils.toDegrees (angle);
    }
  }
  
  public PolarLabelModel() {
  }

  /**
   * Returns a parameter with radius <code>20</code> and angle <code>20</code>.
   */
  public Object createDefaultParameter() {
    // Unlike the no-argument PolarCoordinate constructor, which uses 50 and 0; this angle is 20
    // radians, not degrees.
    return new PolarCoordinate(20,20);
  }

  public Object computeParameter(final Point2 label, final LabelPath path, final NodeBounds2 handBounds1, 
          final NodeBounds2 handBounds2) {
    if (BoundsValidator.isInvalid( label )) {
      throw new IllegalArgumentException("Invalid label bounds: " + label);
    } 

    // The pole is the path start shifted by the source bounds' x/y plus half their size, so node
    // bounds are read as relative to the path start; createLabelLayout must build it the same way
    // or a round trip moves the label.
    Point2D2 center1 = path.getStart();
    Point2D2 sourcePort = new Point2D2(center1.getX() + handBounds1.getX() + handBounds1.getWidth() / 2,
            center1.getY() + handBounds1.getY() + handBounds1.getHeight() / 2);

    // Must match the axis choice in createLabelLayout exactly; the stored angle is only meaningful
    // relative to this axis.
    Point2D2 diagEnd;
    if(path.getPointCount() == 0) {
      Point2D2 end = path.getEnd();
      diagEnd = new Point2D2(end.getX() + handBounds2.getX() + handBounds2.getWidth() / 2,
              end.getY() + handBounds2.getY() + handBounds2.getHeight() / 2);
      
      if (LayoutGraph.DEBUG) {
        diagEnd = path.getPoint(0);
      }
    } else {
      diagEnd = path.getPoint(0);
    }

    double angle1 = angleBetween(sourcePort, diagEnd);
    Rect labelBounds = label.getBoundingBox();
    Point2D2 labelCenter = new Point2D2(labelBounds.getX() + labelBounds.getWidth() / 2, labelBounds.getY() + labelBounds.getHeight() / 2);
    double angle2 = angleBetween(sourcePort, labelCenter);

    // Stored relative to the polar axis, so the label keeps its place around the node when the
    // path turns. Example: axis at 0.5 rad, label center at 1.2 rad gives 0.7.
    double angle = angle2 - angle1;

    // create a new parameter based on the computed data
    double dx = labelCenter.getX() - sourcePort.getX();
    double dy = labelCenter.getY() - sourcePort.getY();
    // A label centered on the pole gets radius 0 and, through angleBetween, angle 0 minus the axis
    // angle.
    double distance = (dx == 0.0 && dy == 0.0 ) ? 0.0 : Math.sqrt(dx * dx + dy * dy);
    // The label's own angle is kept as rotation so createLabelLayout can rebuild the rotated box.
    return createParameter(distance, angle, label.getAngle() );
  }

  private Object createParameter(final double distance, final double angle, final double rotation ) {
    return new PolarCoordinate(distance, angle, rotation);
  }

  /**
   * Returns 0 for coincident points instead of leaving the result to atan2(0, 0); range is -PI to
   * PI otherwise.
   */
  private double angleBetween(final Point2D2 source, final Point2D2 target) {
    double dx = target.getX() - source.getX();
    double dy = target.getY() - source.getY();
    return (dx == 0.0 && dy == 0.0) ? 0.0 : Math.atan2(dy, dx);
  }

  public Point2 createLabelLayout(final NodeLabelData labelSize, final LabelPath path, 
          final NodeBounds2 handBounds1, final NodeBounds2 handBounds2, final Object parameter) {
    Point2D2 center1 = path.getStart();
    Point2D2 sourcePort = new Point2D2(center1.getX() + handBounds1.getX() + handBounds1.getWidth() / 2,
            center1.getY() + handBounds1.getY() + handBounds1.getHeight() / 2);

    Point2D2 diagEnd;
    if(path.getPointCount() == 0) {
      Point2D2 end = path.getEnd();
      diagEnd = new Point2D2(end.getX() + handBounds2.getX() + handBounds2.getWidth() / 2,
              end.getY() + handBounds2.getY() + handBounds2.getHeight() / 2);
      
      if (LayoutGraph.DEBUG) {
        diagEnd = path.getPoint(0);
      }
    } else {
      diagEnd = path.getPoint(0);
    }

    // compute angle for segment between source node center and 1st control point
    // or target node center if overall path is collapsed
    double diagAngle = angleBetween(sourcePort, diagEnd);
    // we first create the label at the origin of coords
    PolarCoordinate param =  parameter != null ? (PolarCoordinate) parameter : (PolarCoordinate) createDefaultParameter();
    // angle of the label offset relative to the polar axis
    double theta = diagAngle + param.angle;

    double cost = Math.cos(theta);
    double sint = Math.sin(theta);
    Point2 label = new Point2(0, 0, labelSize.getWidth(), labelSize.getHeight());
    // Rotation is applied before reading the bounding box, so the centering below uses the rotated
    // box size.
    label.setAngle( param.getRotation() );
    Rect labelBounds = label.getBoundingBox();

    Point2D2 labelPosition = new Point2D2(
            sourcePort.getX() + cost * param.distance - labelBounds.getWidth() / 2,
            sourcePort.getY() + sint * param.distance - labelBounds.getHeight() / 2);

    // Subtracting then adding half the box size nets out, so the label center ends up exactly at
    // pole plus distance times (cos, sin) of theta.
    label.setCenter(
    labelPosition.x + labelBounds.getWidth() * .5,
    labelPosition.y + labelBounds.getHeight() * .5);
    return label;
  }

  public BendList createCandidateLayers(LabelCandidate candidate, final LabelPath path, 
          final NodeBounds2 sourceBounds, final NodeBounds2 targetBounds) {
    BendList candidates = new BendList();
    boolean mutable = candidate.getSideConstraints().isFlexible();
    // Only the current placement is offered as a single candidate; it may be moved only when its
    // side constraints are flexible.
    candidates.add(new PlacedLabel(candidate.getLayoutBounds(), candidate.getParameter(), candidate, mutable));
    return candidates;
  }

}
