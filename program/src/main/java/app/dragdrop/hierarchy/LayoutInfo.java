package app.dragdrop.hierarchy;

import app.geom.EdgeLabelData;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;

/** The layout of a group node: its box, the insets it keeps around its members, and whether it follows them. */
public class LayoutInfo {
    private final GroupNodeComponent group;

    public LayoutInfo(GroupNodeComponent group) {
        this.group = group;
    }

    /**
     * The group's own box.
     */
    public Rectangle2D getBounds() { return group.getBoundingBox(); }

    public void setInsets(Insets insets) { group.setInsets(insets); }

    /** Sets the insets, rounded to whole units. */
    public void setInsets(EdgeLabelData i) {
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2. Insets take (top, left,
        // bottom, right).
        setInsets(new Insets((int) Math.round(i.top), (int) Math.round(i.left), (int) Math.round(i.bottom), (int) Math.round(i.right)));
    }

    public Insets getInsets() { return group.getInsets(); }

    /**
     * The same flag as the group's auto-bounds feature.
     */
    public boolean isAutoBounds() { return group.isEnabled(); }
}
