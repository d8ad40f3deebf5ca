package app.dragdrop;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/** Repaints the part of a canvas that a set of drawables covered before and covers now. */
public class ViewUpdater {
    private final GraphCanvas canvas;
    private final List<Overlay> drawables = new ArrayList<>();
    private Rectangle last;

    public ViewUpdater(GraphCanvas canvas) {
        this.canvas = canvas;
    }

    public void addDrawable(Overlay drawable) { drawables.add(drawable); }

    /**
     * Repaints the union of what the drawables covered at the last update and cover now, so places
     * they left are cleared. Null or empty bounds add nothing.
     */
    public void update() {
        Rectangle now = null;
        for (Overlay d : drawables) {
            Rectangle b = d.getBounds();
            if (b != null && !b.isEmpty()) now = now == null ? new Rectangle(b) : now.union(b);
        }
        Rectangle r = last == null ? now : now == null ? last : last.union(now);
        if (r != null) canvas.repaint(r.x, r.y, r.width, r.height);
        last = now;
    }
}
