package com.welneria.editor.dialog.classpath;

import java.io.File;
import java.util.Objects;

/** An entry of the class path that code in an editor is compiled against: a jar or directory, and its sources (or null). */
public class ClassPathEntry {
    private final File file;
    private final File sourceFile;

    public ClassPathEntry(File file, File sourceFile) {
        this.file = file;
        this.sourceFile = sourceFile;
    }

    public File getFile() {
        return file;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    @Override
    public boolean equals(Object other) {
        // file must not be null; sourceFile may be null, and two null sources match.
        return other instanceof ClassPathEntry && file.equals(((ClassPathEntry) other).file)
                && Objects.equals(sourceFile, ((ClassPathEntry) other).sourceFile);
    }

    @Override
    public int hashCode() {
        // Only the file is hashed, which equal entries always share; entries that differ in source
        // alone collide.
        return file.hashCode();
    }
}
