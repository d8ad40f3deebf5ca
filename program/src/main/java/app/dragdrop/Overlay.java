package app.dragdrop;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Something drawn with a graph view that is not part of the graph. */
public interface Overlay {

    void paint(Graphics2D g);

    /** The area it covers, in world coordinates. */
    Rectangle getBounds();
}
