package app.dragdrop.hierarchy;

/** Whether a group node reacts to the changes of its members (active) or not for a while. */
public class GroupState {
    /**
     * A group reacts to its members until it is made inactive.
     */
    private boolean active = true;

    public boolean isActive() { return active; }

    public void setActive(boolean active) { this.active = active; }
}
