package com.welneria.framework.gui.widget;

/** The owner of a list component, which its helpers ask to show the items again. */
public interface ComponentOwner {
    /**
     * ListHelper calls this when its key is pressed.
     */
    void refreshDisplay();
}
