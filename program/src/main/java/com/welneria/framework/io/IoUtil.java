package com.welneria.framework.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * File and stream helpers. Text is read and written in the platform's charset.
 */
public class IoUtil {
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // The streams are read to their end and left open, so the caller closes both.
        in.transferTo(out);
    }

    /**
     * Replaces the destination; its directory must exist.
     */
    public static void copyFile(File source, File destination) throws IOException {
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static String readFile(File file) throws IOException {
        // readFile and writeFile use the same charset, so text written on one machine can read
        // differently on a machine with another default.
        return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
    }

    public static void writeFile(File file, String contents) throws IOException {
        Files.write(file.toPath(), contents.getBytes(Charset.defaultCharset()));
    }

    /**
     * The canonical file, or the absolute one if the file system can't resolve it; null for null
     * (a session without a snapshot file).
     */
    public static File getCanonicalFile(File file) {
        if (file == null) {
            return null;
        }
        try {
            // The canonical form resolves "..", "." and symbolic links, so different spellings of
            // one file compare equal.
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    /**
     * Deletes the directory with everything in it; true if it is gone.
     */
    public static boolean deleteDirectory(File directory) {
        // listFiles gives null for a non-directory or an I/O error, and then only the entry itself
        // is deleted.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                // A symbolic link to a directory is deleted as a link and not followed, so nothing
                // outside the directory is removed.
                if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
                    deleteDirectory(child);
                } else {
                    // A child that fails to delete is skipped here; it leaves the directory
                    // non-empty, which the result reports.
                    child.delete();
                }
            }
        }
        // The result is true also when the directory was already gone.
        return directory.delete() || !directory.exists();
    }

    public static File createTempDirectory(String prefix, String suffix) throws IOException {
        // createTempFile reserves a unique name, and that name is then turned into a directory.
        File file = File.createTempFile(prefix, suffix);
        if (!file.delete() || !file.mkdir()) {
            throw new IOException("Cannot create directory " + file);
        }
        return file;
    }

    /**
     * The canonical files in their first order, each once.
     */
    public static List<File> normalize(List<File> files) {
        // Files are deduplicated after canonicalization: "a/../b" and "b" give one entry, at the
        // place of the first. Null entries become a single null.
        LinkedHashSet<File> result = new LinkedHashSet<>();
        for (File file : files) {
            result.add(getCanonicalFile(file));
        }
        return new ArrayList<>(result);
    }

    public static File[] toArray(List<File> files) {
        // Passing a zero-length array lets toArray allocate one of the right size.
        return files.toArray(new File[0]);
    }
}
