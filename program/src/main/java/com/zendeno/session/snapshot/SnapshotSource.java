package com.zendeno.session.snapshot;

/**
 * Where a snapshot view takes its snapshot from.
 */
public interface SnapshotSource {
}
