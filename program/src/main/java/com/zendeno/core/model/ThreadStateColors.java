package com.zendeno.core.model;

import java.awt.Color;

/**
 * Colors of the thread states, named after the thread status filters.
 */
public final class ThreadStateColors {
    /**
     * RGB values. ThreadState takes its colors from here, so changing one recolors the matching
     * state.
     */
    public static final Color RUNNING = new Color(0, 190, 0);
    public static final Color SLEEPING = new Color(255, 200, 0);
    public static final Color BLOCKING = new Color(220, 0, 0);
    public static final Color NET_IO = new Color(90, 120, 255);

    private ThreadStateColors() {
    }
}
