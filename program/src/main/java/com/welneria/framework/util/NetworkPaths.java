package com.welneria.framework.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

/**
 * Tells files on local drives from files on network shares.
 */
public class NetworkPaths {
    private static final Set<String> NETWORK_FILE_SYSTEMS = Set.of("nfs", "nfs4", "cifs", "smbfs", "smb2", "afpfs", "webdav", "fuse.sshfs", "9p");

    /**
     * False for a Windows UNC path and for a file on a network file system; a file whose store
     * can't be read counts as local.
     */
    public static boolean isLocal(File file) {
        // Two leading backslashes mark a UNC path, which is a share whatever its store reports.
        if (file.getPath().startsWith("\\\\")) {
            return false;
        }
        File existing = file.getAbsoluteFile();
        // A file that does not exist yet is judged by its nearest existing parent.
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        try {
            // Store types are compared in lower case; a path with no existing ancestor counts as
            // local.
            return existing == null || !NETWORK_FILE_SYSTEMS.contains(Files.getFileStore(existing.toPath()).type().toLowerCase());
        } catch (IOException e) {
            return true;
        }
    }
}
