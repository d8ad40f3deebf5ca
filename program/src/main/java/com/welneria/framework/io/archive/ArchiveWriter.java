package com.welneria.framework.io.archive;

import java.io.File;
import java.io.IOException;

/**
 * Writes files into an archive. A name ending in "/" adds a directory entry.
 */
public interface ArchiveWriter {
    /**
     * Even for a directory name, the file is read for its modification time.
     */
    void addEntry(File file, String name) throws IOException;

    /**
     * Completes and closes the archive.
     */
    void finish() throws IOException;
}
