package app.dragdrop;

/** Gets the property changes of a graph view and its parts ({@link GraphView#fireChange}). */
public interface ChangeListener {

    /**
     * Called once for each fired change, with the old and the new value.
     */
    void onChange(ChangeEvent event);
}
