package app.graph;

import app.base.BendList;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;

/**
 * Places a label relative to the bounds of a node, described by an offset
 * point and the up direction of the label.
 */
public class OffsetLabelModel implements EdgeLabelModel {

  public Object createDefaultParameter() {
    return new OffsetPosition(-20, -20);
  }


  public Point2 createLabelLayout(final NodeLabelData labelSize, final NodeBounds2 context, final Object parameter) {
    OffsetPosition position = (OffsetPosition) parameter;
    double labelHeight = labelSize.getHeight();

    // Inverse of computeParameter: the origin is the anchor moved one label height along the up
    // vector, stored relative to the node corner.
    double x = position.originX - labelHeight * position.dirX + context.getX();
    double y = position.originY - labelHeight * position.dirY + context.getY();

    // The up vector is passed on unchanged, so a rotated label keeps its orientation.
    return new Point2(x, y, labelSize.getWidth(), labelHeight, position.dirX, position.dirY);
  }
  
  public BendList createLayers(EdgeLabel label, NodeBounds2 nodeBounds) {
    BendList candidates = new BendList();
    candidates.add(new EdgeLabelLayout(label.getLayoutBounds(), label.getParameter(), label, false));
    return candidates;
  }
  

  public Object computeParameter(final Point2 label, final NodeBounds2 context) {
    if (BoundsValidator.isInvalid( label )) {
      throw new IllegalArgumentException("Invalid label bounds: " + label);
    }

    double dirX = label.getUpX();
    double dirY = label.getUpY();

    // Using the height as offset along the up direction makes the stored origin the far corner
    // from the anchor; createLabelLayout subtracts the same amount.
    double offset = label.getHeight();
    double x = label.getAnchorX() + offset * dirX - context.getX();
    double y = label.getAnchorY() + offset * dirY - context.getY();

    return new OffsetPosition(x, y, dirX, dirY);
  }

  /**
   * Holds the model parameter for this class: the offset point relative to
   * the node and the up direction of the label.
   */
  public static class OffsetPosition {
    /** the (x,y) coordinate of the offset point */
    double originX;
    double originY;
    /** the up direction of the label */
    double dirX;
    double dirY;

    public OffsetPosition() {
      // Default up direction (0, -1) means an unrotated label.
      this(0d, 0d, 0d, -1d);
    }

    public OffsetPosition(final double offsetX, final double offsetY) {
      this(offsetX, offsetY, 0d, -1d);
    }

    OffsetPosition(double offsetX, double offsetY, double dirX, double dirY) {
      this.originX = offsetX;
      this.originY = offsetY;
      this.dirX = dirX;
      this.dirY = dirY;
    }

    public Point2D2 toPoint() {
      return new Point2D2(originX, originY);
    }

    public void setOrigin(double x, double y) {
      originX = x;
      originY = y;
    }
  }
}
