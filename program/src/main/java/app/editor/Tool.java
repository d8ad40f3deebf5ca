package app.editor;

/**
 * An editor for parts of a graph view that takes mouse events (in world coordinates) and hears of
 * selection changes ({@link app.dragdrop.GraphView#addTool}).
 */
public interface Tool {

    /** Whether the tool takes the event; a tool may remember what it found there. */
    boolean canHandle(PointerEvent event);

    /**
     * Handles the release of a button at the event's world point.
     */
    void handleRelease(PointerEvent event);

    /** The selection of a part of a view that the tool was added to changed. */
    void handlePress(PressEvent event);
}
