package app.dragdrop;

/** A view that shows a graph view and redraws when the graph view asks. */
public interface Layer {

    /** Redraws all of the graph. */
    void refresh();

    /** Redraws the given area, in world coordinates. */
    void repaint(double x, double y, double width, double height);
}
