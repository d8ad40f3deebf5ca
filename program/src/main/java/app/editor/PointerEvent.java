package app.editor;

import java.awt.event.MouseEvent;

/** A mouse event at a point of the world (a graph's coordinates). */
public class PointerEvent {
    private final double x, y;
    private final int modifiers;

    public PointerEvent(MouseEvent event, double x, double y) {
        this.x = x;
        this.y = y;
        // A null mouse event gives no modifiers. These are extended modifiers, to be tested with
        // the *_DOWN_MASK constants.
        this.modifiers = event == null ? 0 : event.getModifiersEx();
    }

    public double getX() { return x; }

    public double getY() { return y; }

    /** The extended modifiers of the mouse event ({@link java.awt.event.InputEvent#SHIFT_DOWN_MASK} …). */
    public int getModifiers() { return modifiers; }
}
