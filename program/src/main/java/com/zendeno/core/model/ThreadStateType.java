package com.zendeno.core.model;

import java.awt.Color;

/**
 * A state that a thread history shows, in its own color.
 */
public interface ThreadStateType {
    /**
     * The color in which the state is drawn in a thread history.
     */
    Color getColor();
}
