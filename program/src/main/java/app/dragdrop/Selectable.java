package app.dragdrop;

/** A part of a graph view that the user can select: a label, a bend or a port. */
public interface Selectable {

    boolean isSelected();

    /**
     * Ports return early, firing no event, when the state doesn't change.
     */
    void setSelected(boolean selected);
}
