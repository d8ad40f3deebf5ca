package com.zendeno.elevation;

/**
 * The state of the elevation helper service as seen from this process.
 */
public class ElevationHelper {
    /**
     * True once a connection to the helper exists, so a request to it needs no prompt or wait.
     */
    public static boolean isHelperRunning() {
        // Answers only for the client held in this JVM.
        return ElevationClient.hasInstance();
    }
}
