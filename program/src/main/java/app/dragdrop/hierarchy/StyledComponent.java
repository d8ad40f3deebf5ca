package app.dragdrop.hierarchy;

/** A node component whose look is a named style (its configuration). */
public interface StyledComponent {

    /**
     * The type of the style object depends on the component.
     */
    Object getStyle();
}
