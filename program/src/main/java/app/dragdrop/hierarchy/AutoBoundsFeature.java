package app.dragdrop.hierarchy;

/** Whether a group node's box follows its members. */
public interface AutoBoundsFeature {

    /**
     * True when the box follows the group's members.
     */
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
