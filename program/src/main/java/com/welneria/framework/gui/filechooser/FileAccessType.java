package com.welneria.framework.gui.filechooser;

/** Whether a file chooser opens an existing file or names one to save. */
public enum FileAccessType {
    /**
     * SAVE shows the save dialog unless a button text is set.
     */
    OPEN, SAVE
}
