package layout.radial;

import app.base.BendList;
import app.base.ListCursor;

/** A ring of the radial layout: its entries in angular order, its radius and its width. */
class Layer {
  private final BendList entries = new BendList();
  private double radius;
  private double width;

  /** The cell of the first entry; the others follow through {@link ListCursor#next()}. */
  ListCursor nodes() {
    return entries.firstCursor();
  }

  void add(RadialNode node) {
    entries.add(node);
  }

  boolean contains(RadialNode node) {
    return entries.findCell(node) != null;
  }

  int size() {
    return entries.size();
  }

  /** The cell after the given one, going round: after the last comes the first. */
  ListCursor nextCursor(ListCursor cursor) {
    ListCursor c = cursor.next();
    // On a ring with a single entry, the entry after it is itself.
    return c != null ? c : entries.firstCursor();
  }

  /** The cell before the given one, going round: before the first comes the last. */
  ListCursor previousCursor(ListCursor cursor) {
    ListCursor c = cursor.prev();
    // Going backwards from the first entry wraps round to the last.
    return c != null ? c : entries.lastCursor();
  }

  double getRadius() {
    return radius;
  }

  void setRadius(double radius) {
    this.radius = radius;
  }

  double getWidth() {
    return width;
  }

  void setWidth(double width) {
    this.width = width;
  }
}
