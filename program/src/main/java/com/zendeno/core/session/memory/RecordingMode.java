package com.zendeno.core.session.memory;

/**
 * What allocation recording keeps: only live objects, or also the garbage collected ones, with or
 * without resolving their classes.
 */
public enum RecordingMode {
    LIVE_ONLY,
    LIVE_AND_GCED,
    /**
     * Like LIVE_AND_GCED, but the classes of the recorded objects are not resolved.
     */
    LIVE_AND_GCED_WO_CLASS_RES
}
