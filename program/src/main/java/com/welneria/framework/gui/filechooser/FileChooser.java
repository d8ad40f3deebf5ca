package com.welneria.framework.gui.filechooser;

import java.io.File;

/** A chooser of one directory. */
public class FileChooser extends AbstractFileChooser<FileChooser> {

    public FileChooser() {
        // Single selection of directories; getChosenFile gives null after a cancel.
        super(SelectionMode.DIRECTORIES, false);
    }

    public static FileChooser self() {
        return new FileChooser();
    }

    public File getChosenFile() {
        return getFirstFile();
    }
}
