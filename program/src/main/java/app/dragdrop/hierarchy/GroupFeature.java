package app.dragdrop.hierarchy;

/** A node component that shows a group, open or closed. */
public interface GroupFeature {

    /**
     * True when the group is shown closed, as a folder.
     */
    boolean isClosed();
}
