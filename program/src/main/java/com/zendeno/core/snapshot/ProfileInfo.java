package com.zendeno.core.snapshot;

import java.io.File;

/**
 * What a session profiles: the profiled JVM as the agent described it when the session was set up
 * (null if it did not), or the snapshot file that the session reads (null for a live JVM).
 */
public class ProfileInfo {
    private final LoadInfo loadInfo;
    private final File snapshotFile;

    /**
     * Neither argument is checked, and either or both may be null.
     */
    public ProfileInfo(LoadInfo loadInfo, File snapshotFile) {
        this.loadInfo = loadInfo;
        this.snapshotFile = snapshotFile;
    }

    public LoadInfo getLoadInfo() {
        return loadInfo;
    }

    public File getSnapshotFile() {
        return snapshotFile;
    }
}
