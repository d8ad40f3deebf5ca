package com.zendeno.frontend.ui.view.timeline;

/**
 * A component that shows rows of data along a time axis (times in ms), in its own coordinates.
 */
public interface TimelineComponent {

    /**
     * Turns a natural logarithm into a decimal one.
     */
    double LOG_FACTOR = 1 / Math.log(10);

    /**
     * timeAt is the inverse of timeToX. Painting and hovering rely on both using the same mapping
     * of ms to x.
     */
    int timeToX(int time);

    int timeAt(int x);

    /**
     * The x coordinate that the mouse hovers at in the data area, -1 if it does not.
     */
    int getHoverX();

    /**
     * How many samples the data has beyond what the component keeps (none if 0 or less).
     */
    void setOverflowCount(int count);
}
