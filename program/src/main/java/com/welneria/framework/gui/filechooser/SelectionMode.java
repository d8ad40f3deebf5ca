package com.welneria.framework.gui.filechooser;

/** What a file chooser selects. */
public enum SelectionMode {
    /**
     * Any mode other than DIRECTORIES makes the chooser show files only.
     */
    FILES, DIRECTORIES
}
