package com.welneria.editor.code.sources;

/** Where the classes that code in an editor uses come from: a JDK, by its name and home directory. */
public interface ClassSource {
    String getName();

    /**
     * A directory path held as a string, not as a File.
     */
    String getJavaHome();
}
