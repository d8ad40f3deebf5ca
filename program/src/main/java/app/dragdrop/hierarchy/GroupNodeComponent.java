package app.dragdrop.hierarchy;

import app.dragdrop.DefaultNodeComponent;
import app.dragdrop.NodeComponent;

import java.awt.Insets;

/**
 * The component of a group node: a box around its members that can be closed to a small box
 * (a folder) and opened again to its former size, with the insets it keeps around its members.
 */
public class GroupNodeComponent extends DefaultNodeComponent implements HierarchyComponent, AutoBoundsFeature {
    /**
     * A new group starts open, at its open size, with auto bounds on.
     */
    private boolean closed, autoBounds = true;
    /**
     * Insets are (top, left, bottom, right): 15 at the top and 5 on the other sides.
     */
    private Insets insets = new Insets(15, 5, 5, 5), borderInsets = new Insets(0, 0, 0, 0);
    /**
     * openWidth and openHeight are the size the group reopens to. Each close saves them.
     */
    private double closedWidth = 50, closedHeight = 50, openWidth = 80, openHeight = 80;
    private final GroupState state = new GroupState();
    private final LayoutInfo info = new LayoutInfo(this);

    public GroupNodeComponent() {
        setSize(openWidth, openHeight);
    }

    public GroupNodeComponent(NodeComponent other) {
        super(other);
        if (other instanceof GroupNodeComponent) {
            GroupNodeComponent g = (GroupNodeComponent) other;
            closed = g.closed;
            autoBounds = g.autoBounds;
            // Insets are mutable, so they are cloned; a shared object would let a change to one
            // group reach the copy.
            insets = (Insets) g.insets.clone();
            borderInsets = (Insets) g.borderInsets.clone();
            closedWidth = g.closedWidth;
            closedHeight = g.closedHeight;
            openWidth = g.openWidth;
            openHeight = g.openHeight;
        }
    }

    public NodeComponent createCopy() { return new GroupNodeComponent(this); }

    public boolean isClosed() { return closed; }

    /** Closes the group to its closed size, or opens it to the size it had, its center staying. */
    public void setClosed(boolean closed) {
        // Returns early when the state is already set, so the closed size never overwrites the
        // saved open size.
        if (this.closed == closed) return;
        // The center is read before the size changes, so the box grows or shrinks around it.
        // Example: an open 80x80 group centered at (100, 100) closes to 50x50 from (75, 75) to
        // (125, 125).
        double cx = getCenterX(), cy = getCenterY();
        if (closed) {
            // Only closing saves the size, so resizing a closed group doesn't change the size it
            // reopens to.
            openWidth = getWidth();
            openHeight = getHeight();
        }
        this.closed = closed;
        if (closed) setSize(closedWidth, closedHeight); else setSize(openWidth, openHeight);
        setCenter(cx, cy);
    }

    public double getClosedWidth() { return closedWidth; }

    public void setClosedWidth(double w) { closedWidth = w; }

    public double getClosedHeight() { return closedHeight; }

    public void setClosedHeight(double h) { closedHeight = h; }

    public Insets getInsets() { return insets; }

    /**
     * The object is kept, not copied, so later changes to it change this group.
     */
    public void setInsets(Insets insets) { this.insets = insets; }

    public Insets getBorderInsets() { return borderInsets; }

    public void setBorderInsets(Insets insets) { borderInsets = insets; }

    public boolean isEnabled() { return autoBounds; }

    public void setEnabled(boolean enabled) { autoBounds = enabled; }

    /**
     * The component is its own auto-bounds feature.
     */
    public AutoBoundsFeature getAutoBoundsFeature() { return this; }

    public GroupState getGroupState() { return state; }

    public LayoutInfo getLayoutInfo() { return info; }
}
