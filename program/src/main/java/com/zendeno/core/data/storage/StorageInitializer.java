package com.zendeno.core.data.storage;

import java.io.File;
import java.io.IOException;

/**
 * Prepares the place where the data of saved sessions are kept, the data directory below the
 * user's config directory, when the program starts.
 */
public class StorageInitializer {

    public static void initialize(File configDirectory) throws IOException {
        File dataDirectory = new File(configDirectory, "data");
        // An existing directory is left as it is. mkdirs also creates missing parents, and if it
        // fails (for example, because a file named data is in the way) startup gets an
        // IOException.
        if (!dataDirectory.isDirectory() && !dataDirectory.mkdirs()) {
            throw new IOException("The data directory " + dataDirectory + " could not be created");
        }
    }
}
