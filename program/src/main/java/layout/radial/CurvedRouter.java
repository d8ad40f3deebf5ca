package layout.radial;

import app.geom.Point2D2;

import java.util.ArrayList;
import java.util.List;

/**
 * A smooth curve near the entries of the edge: the line through them with its corners cut off
 * three times (each segment keeps its middle half), the ends staying where they are.
 */
class CurvedRouter implements EdgeRouter {
  private static final int ROUNDS = 3;

  public List route(List path, Layer[] layers) {
    List<Point2D2> points = new ArrayList<>();
    for (Object o : path) {
      points.add(EdgeRouter.position((RadialNode) o, layers));
    }
    // With fewer than three points there is no corner, so no bends are returned.
    if (points.size() < 3) {
      return new ArrayList();
    }
    for (int k = 0; k < ROUNDS; k++) {
      List<Point2D2> cut = new ArrayList<>();
      cut.add(points.get(0));
      for (int i = 0; i + 1 < points.size(); i++) {
        Point2D2 p = points.get(i), q = points.get(i + 1);
        // The first segment cuts only its far end and the last only its near end, so the ends stay
        // put.
        if (i > 0) {
          cut.add(new Point2D2(0.75 * p.x + 0.25 * q.x, 0.75 * p.y + 0.25 * q.y));
        }
        if (i + 2 < points.size()) {
          cut.add(new Point2D2(0.25 * p.x + 0.75 * q.x, 0.25 * p.y + 0.75 * q.y));
        }
      }
      cut.add(points.get(points.size() - 1));
      points = cut;
    }
    // Each round turns n points into 2n - 2. Example: 3 points become 4, then 6, then 10, and 8 of
    // them are returned as bends.
    return new ArrayList(points.subList(1, points.size() - 1));
  }
}
