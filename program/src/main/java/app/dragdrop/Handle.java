package app.dragdrop;

import app.geom.Point2;

/**
 * A label that the user can drag: its box, its model parameter and its state (the placement mode,
 * {@link Label#FIXED} while it is dragged).
 */
public interface Handle {

    Point2 getGeometry();

    /**
     * The handle's model turns the parameter into the label's place.
     */
    void setModelParameter(Object parameter);

    byte getState();

    void setState(byte state);
}
