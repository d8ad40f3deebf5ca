package com.welneria.framework.gui.addon;

/**
 * A part that a view adds to the window around it while it is shown; a view without one answers
 * null.
 */
public interface ViewAddon {
}
