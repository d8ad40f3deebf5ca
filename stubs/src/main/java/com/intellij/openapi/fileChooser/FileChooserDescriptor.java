package com.intellij.openapi.fileChooser;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// what a file chooser lets the user pick.
public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;

    /**
     * Ignores chooseJarContents and chooseMultiple, which IntelliJ honours.
     */
    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars,
                                 boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles || chooseJars || chooseJarsAsFiles;
        this.chooseFolders = chooseFolders;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }
}
