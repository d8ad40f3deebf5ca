package com.welneria.framework.gui.filechooser;

import java.io.File;

/** A chooser of files; the file that was chosen is getSingleFile. */
public class MultiFileChooser extends AbstractFileChooser<MultiFileChooser> {

    public MultiFileChooser() {
        // Multi-selection starts off; after setMultiSelectionEnabled(true) several files can be
        // chosen, but the getters return only the first.
        super(SelectionMode.FILES, false);
    }

    public static MultiFileChooser self() {
        return new MultiFileChooser();
    }

    public static MultiFileChooser create() {
        return self();
    }

    public File getSingleFile() {
        return getFirstFile();
    }

    public File getSelectedFile() {
        return getFirstFile();
    }
}
