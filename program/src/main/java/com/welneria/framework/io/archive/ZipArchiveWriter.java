package com.welneria.framework.io.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a ZIP archive.
 */
public class ZipArchiveWriter implements ArchiveWriter {
    private final ZipOutputStream out;

    public ZipArchiveWriter(File archiveFile) throws IOException {
        out = new ZipOutputStream(new FileOutputStream(archiveFile));
    }

    @Override
    public void addEntry(File file, String name) throws IOException {
        // A name that was already added makes ZipOutputStream throw a ZipException.
        ZipEntry entry = new ZipEntry(name);
        // The time is in milliseconds, as lastModified gives it.
        entry.setTime(file.lastModified());
        out.putNextEntry(entry);
        // A directory entry has no data.
        if (!name.endsWith("/")) {
            Files.copy(file.toPath(), out);
        }
        out.closeEntry();
    }

    @Override
    public void finish() throws IOException {
        // Closing writes the central directory, and without it the archive cannot be read.
        out.close();
    }
}
