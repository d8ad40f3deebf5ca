package app.graph;

import app.geom.Point2D2;

/**
 * Basic interface for edge intersection calculation.
 */
public interface IntersectionCalculator {
  
  /**
   * The data provider key used for calculating the intersection point of the source of
   * an edge.
   */
  Object SOURCE_KEY = "y.layout.IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY";
  /**
   * The data provider key used for calculating the intersection point of the target of
   * an edge.
   */
  Object TARGET_KEY = "y.layout.IntersectionCalculator.TARGET_INTERSECTION_CALCULATOR_DPKEY";
  
  /**
   * Calculates an intersection point for the given bounds and coordinates.
   *
   * @param bbox The bounding box to calculate the intersection of.
   * @param x1 The first x coordinate.
   * @param y1 The first y coordinate.
   * @param x2 The second x coordinate.
   * @param y2 The second y coordinate.
   * @return The intersection point.
  */
  Point2D2 calculateIntersection(NodeBounds2 bbox, double x1, double y1, double x2, double y2);
}
