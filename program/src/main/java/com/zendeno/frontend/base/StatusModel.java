package com.zendeno.frontend.base;

import javax.swing.Icon;

/**
 * What a window's status line shows: a message with an icon, until it is reset.
 */
public interface StatusModel {
    /**
     * The status stays until reset or the next showStatus call replaces it.
     */
    void showStatus(String message, Icon icon);

    /**
     * Clears what showStatus set.
     */
    void reset();
}
