package com.zendeno.session.snapshot;

/**
 * A heap snapshot that the biggest objects view shows.
 */
public interface HeapSnapshot extends SnapshotSource {
}
