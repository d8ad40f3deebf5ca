package app.graph;

import app.geom.Point2;
import app.geom.Rect;

/**
 * Manages label geometry state.
 * A label geometry is encapsulated by two shapes.
 * <ul>
 * <li> The bounds hold position and orientation of the label. </li>
 * <li> The size is the axis-parallel bounding box of the label. </li>
 * </ul>
 */
public class LabelLayoutState implements LabelGeometry {
  /**
   * bounds and size are kept in step: each setter derives the other field.
   */
  private Point2 bounds; // position and angle information
  private Rect size;

  private Object userData;

  /**
   * Returns the bounds of the label.
   */
  public Point2 getBounds() {
    return bounds;
  }

  /**
   * Sets the bounds of the label and updates its bounding box.
   */
  public void setBounds(Point2 bounding) {
    bounds = bounding;
    // The size is the axis-parallel box, so for a rotated label it is larger than the label
    // itself.
    size = bounding.getBoundingBox();
  }

  /**
   * Returns the axis-parallel bounding box of the label.
   */
  public Rect getSize() {
    return size;
  }

  /**
   * Sets the axis-parallel bounding box of the label and
   * creates new bounds from it.
   */
  public void setSize(Rect bounding) {
    size = bounding;
    // Setting the size replaces the bounds with an axis-parallel shape, dropping any earlier
    // rotation.
    bounds = new Point2(bounding);
  }

  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object object) {
    userData = object;
  }
}
