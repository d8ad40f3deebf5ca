package app.dragdrop;

/** Gets the updates that a graph view announces with {@link GraphView#fireUpdate(Object)}. */
public interface UpdateListener {

    /**
     * getMode tells which input mode or object caused the update.
     */
    void onUpdate(UpdateEvent event);
}
