package com.zendeno.elevation;

/**
 * Control of the elevated helper from the GUI.
 */
public class Elevation {
    /**
     * Drops the connection to the elevated helper, so that the next elevated request starts the
     * helper anew (and prompts again) instead of reusing a helper that is still being waited for.
     */
    public static void runElevated() {
        // Only drops the client instance; the next elevated request starts the helper.
        ElevationClient.clearInstance();
    }
}
