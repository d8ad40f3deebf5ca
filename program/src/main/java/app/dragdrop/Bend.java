package app.dragdrop;

import app.geom.Point2D2;

/** A bend of an edge in a graph view: a point of its path, in absolute coordinates, that can be selected. */
public class Bend implements app.editor.Element {
    /** Where {@link EdgeComponent#insertBend(Bend, Bend, int)} puts a bend next to another one. */
    public static final int BEFORE = 0, AFTER = 1;

    /**
     * Package-private so that EdgeComponent can set and clear it as bends move between edges.
     */
    EdgeComponent owner;
    private double x, y;
    private boolean selected;

    public Bend(EdgeComponent owner, double x, double y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
    }

    /** The edge component that holds the bend; null while it belongs to none. */
    public EdgeComponent getRealizer() { return owner; }

    public double getX() { return x; }

    public double getY() { return y; }

    /**
     * A new point on each call; changing it does not move the bend.
     */
    public Point2D2 getLocation() { return new Point2D2(x, y); }

    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void moveBy(double dx, double dy) { setLocation(x + dx, y + dy); }

    /** True if the bend lies in the box, its border included. */
    public boolean isInBox(double bx, double by, double width, double height) {
        // The border counts as inside: a bend at (bx + width, by) is in the box. A negative width
        // or height matches no bend.
        return x >= bx && x <= bx + width && y >= by && y <= by + height;
    }

    /** True if (px, py) lies within the bend's handle, 3 units around it. */
    public boolean contains(double px, double py) { return Math.abs(px - x) <= 3 && Math.abs(py - y) <= 3; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) {
        // Setting the value it already has fires no event.
        if (this.selected == selected) return;
        this.selected = selected;
        // Only a bend whose component has an edge reports the change, with the old value first.
        if (owner != null && owner.getEdge() != null) {
            ChangeEvent.fire(owner.getEdge().graph(), this, "selected", !selected, selected);
        }
    }

    public String toString() { return "Bend(" + x + ", " + y + ")"; }
}
