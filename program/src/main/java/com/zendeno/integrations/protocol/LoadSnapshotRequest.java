package com.zendeno.integrations.protocol;

import java.io.File;

/**
 * Asks ZendeNo to open a snapshot file.
 */
public class LoadSnapshotRequest extends AbstractProfilingRequest {

    private final File snapshotFile;

    public LoadSnapshotRequest(boolean aNewWindow, File aSnapshotFile, String anExternalKey) {
        super(aNewWindow, anExternalKey);
        // The file is stored as given; nothing here checks that it exists.
        snapshotFile = aSnapshotFile;
    }

    public File getSnapshotFile() {
        return snapshotFile;
    }
}
