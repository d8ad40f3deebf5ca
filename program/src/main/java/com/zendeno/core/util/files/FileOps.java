package com.zendeno.core.util.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copying and deleting files and directory trees.
 */
public class FileOps {
    private FileOps() {
    }

    /**
     * Copies a file, or the contents of a directory into an existing or new directory.
     * @param recursive whether subdirectories of a directory are copied too
     */
    public static void copy(File from, File to, boolean recursive) throws IOException {
        if (from.isDirectory()) {
            // An existing target directory is reused. A target that exists as a plain file makes
            // mkdirs fail, and the copy throws.
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            // listFiles gives null on an I/O error, which is reported rather than copying nothing.
            File[] children = from.listFiles();
            if (children == null) {
                throw new IOException("cannot list " + from);
            }
            for (File child : children) {
                // Without recursive, only the plain files directly inside are copied and
                // subdirectories are skipped.
                if (recursive || child.isFile()) {
                    copy(child, new File(to, child.getName()), recursive);
                }
            }
        } else {
            // An existing target file is overwritten.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Deletes a file or a directory with everything in it.
     * @param onExit whether files that cannot be deleted now are deleted when the JVM exits
     * @return true if everything was deleted now
     */
    public static boolean delete(File file, boolean onExit) {
        boolean deleted = true;
        // listFiles is null for a plain file, so a file goes straight to the delete below.
        File[] children = file.listFiles();
        if (children != null) {
            if (onExit) {
                // registered before its contents, so that on exit it is deleted after them
                file.deleteOnExit();
            }
            for (File child : children) {
                deleted &= delete(child, onExit);
            }
        }
        // A file that vanished meanwhile counts as deleted; only one that still exists is a
        // failure.
        if (!file.delete() && file.exists()) {
            if (onExit) {
                file.deleteOnExit();
            }
            return false;
        }
        return deleted;
    }
}
