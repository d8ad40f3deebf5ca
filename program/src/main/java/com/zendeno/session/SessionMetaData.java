package com.zendeno.session;

/**
 * The meta data of a session that the probe telemetries view is set up with.
 */
public interface SessionMetaData {
}
