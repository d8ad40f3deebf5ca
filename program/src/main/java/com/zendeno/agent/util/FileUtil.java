package com.zendeno.agent.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {
    private FileUtil() {
    }

    /**
     * Sets the modification time of an existing file to now, so that what was derived from an
     * older state of the file, such as a stored heap analysis beside it, no longer matches it.
     */
    public static void refresh(File file) {
        // A missing file is left alone, not created.
        if (file.exists()) {
            // The +1000 moves the time forward even when the clock is behind the file's time or
            // the file system keeps only whole seconds.
            file.setLastModified(Math.max(System.currentTimeMillis(), file.lastModified() + 1000L));
        }
    }

    /**
     * Whether a heap dump analysis of the file is stored beside it: the analysis directory (the
     * file's path with ".analysis") holds the check file that the heap analysis writes last when
     * it stores an analysis.
     */
    public static boolean hasStoredAnalysis(File file) {
        // Only the check file counts, because it is written last; a directory without it holds no
        // complete analysis.
        return new File(new File(file.getAbsolutePath() + ".analysis"), "check.dat").isFile();
    }

    /**
     * Waits until a file that was deleted is gone (a delete can be reported before the file
     * system has removed it), deleting it again meanwhile; gives up after about a second.
     */
    public static void ensureDeleted(File file) {
        // At most 10 rounds of 100 ms. Returns without an error if the file still exists.
        for (int i = 0; i < 10 && file.exists(); i++) {
            file.delete();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * @throws IllegalArgumentException if the file is not a file that can be read
     */
    public static void verifyFile(File file) {
        if (!file.isFile() || !file.canRead()) {
            throw new IllegalArgumentException(file + " is not a file that can be read");
        }
    }
}
