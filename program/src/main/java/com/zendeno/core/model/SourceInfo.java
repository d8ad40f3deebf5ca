package com.zendeno.core.model;

import java.io.File;

/**
 * A source file of the profiled data, which the program lists among its open files.
 */
public class SourceInfo {
    private final File file;

    public SourceInfo(File file) {
        // The file is kept as given and is not checked here.
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
