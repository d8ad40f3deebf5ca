package app.dragdrop;

/** A view that can hold changes back until they are committed. */
public interface ViewComponent extends Layer {

    /** Takes the changes that the view holds. */
    void commit();

    /**
     * Whether the view is shown now.
     */
    boolean isShowing();
}
