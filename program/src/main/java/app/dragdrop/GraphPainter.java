package app.dragdrop;

import java.awt.Graphics2D;

/** Draws a graph view in world coordinates. */
public interface GraphPainter {

    /**
     * Draws every part of the graph view onto the given graphics.
     */
    void paint(Graphics2D g, GraphView graph);
}
