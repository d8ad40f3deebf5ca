package app.dragdrop.hierarchy;

import app.dragdrop.NodeComponent;

import javax.swing.Icon;

/**
 * A group node component with an icon for the open and one for the closed state, that may fill
 * nested groups darker by depth and show the inner graph of a closed group.
 */
public class IconGroupNodeComponent extends GroupNodeComponent {
    private Icon openGroupIcon, closedGroupIcon;
    private boolean groupDepthFillColorEnabled, innerGraphDisplayEnabled, considerNodeLabelSize;

    public IconGroupNodeComponent() {
    }

    public IconGroupNodeComponent(NodeComponent other) {
        super(other);
        if (other instanceof IconGroupNodeComponent) {
            IconGroupNodeComponent o = (IconGroupNodeComponent) other;
            // The icons are shared with the source component, not copied.
            openGroupIcon = o.openGroupIcon;
            closedGroupIcon = o.closedGroupIcon;
            groupDepthFillColorEnabled = o.groupDepthFillColorEnabled;
            innerGraphDisplayEnabled = o.innerGraphDisplayEnabled;
            considerNodeLabelSize = o.considerNodeLabelSize;
        }
    }

    public NodeComponent createCopy() { return new IconGroupNodeComponent(this); }

    public boolean isGroupClosed() { return isClosed(); }

    /** Sets the closed state alone, as a serializer does: the box stays as it is. */
    public void setGroupClosed(boolean closed) {
        // The box is read before setClosed, which resizes around the center, and is then put back.
        // Closing saves the current size as the open size. Example: a 200x100 group set closed
        // stays 200x100 and reopens to 200x100.
        double x = getX(), y = getY(), w = getWidth(), h = getHeight();
        setClosed(closed);
        setFrame(x, y, w, h);
    }

    public Icon getOpenGroupIcon() { return openGroupIcon; }

    public void setOpenGroupIcon(Icon icon) { openGroupIcon = icon; }

    public Icon getClosedGroupIcon() { return closedGroupIcon; }

    public void setClosedGroupIcon(Icon icon) { closedGroupIcon = icon; }

    public boolean isGroupDepthFillColorEnabled() { return groupDepthFillColorEnabled; }

    public void setGroupDepthFillColorEnabled(boolean enabled) { groupDepthFillColorEnabled = enabled; }

    public boolean isInnerGraphDisplayEnabled() { return innerGraphDisplayEnabled; }

    public void setInnerGraphDisplayEnabled(boolean enabled) { innerGraphDisplayEnabled = enabled; }

    public boolean isConsiderNodeLabelSize() { return considerNodeLabelSize; }

    public void setConsiderNodeLabelSize(boolean consider) { considerNodeLabelSize = consider; }
}
