package com.zendeno.core.session;

/**
 * The connection that loads a snapshot, as the {@link SessionHandler} is told of it before the
 * snapshot is read.
 */
public interface SessionConnection {
}
