package app.graph;

import app.geom.Point2;
import app.geom.Rect;

/**
 * Basic interface for geometric
 * attributes of labels.
 */
public interface LabelGeometry {
  /**
   * Returns the axis-parallel bounding box of the label.
   */
  Rect getSize();

  /**
   * Returns the bounds of the label.
   */
  Point2 getBounds();

  /**
   * Returns a user data object.
   */
  Object getUserData();

  /**
   * Associates the argument with this label geometry.
   */
  void setUserData(Object userData);
}
