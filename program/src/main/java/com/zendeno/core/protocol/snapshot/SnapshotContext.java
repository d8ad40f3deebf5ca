package com.zendeno.core.protocol.snapshot;

/**
 * Where a call tree node of the GUI is shown (the GUI's main panel): what the node's renderers
 * and icons are made for. They only pass it on.
 */
public interface SnapshotContext {
}
