/*
 * Single method deciding whether a handler accepts a recorded state.
 */
package com.zendeno.frontend.j;

import com.zendeno.core.snapshot.SnapshotLoader.RecordedState;

public interface TraceEventHandler {
  boolean accepts(RecordedState recordedState);
}
