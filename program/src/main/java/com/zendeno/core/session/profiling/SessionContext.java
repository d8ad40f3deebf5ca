package com.zendeno.core.session.profiling;

/**
 * The session that a selection of tree paths belongs to.
 */
public interface SessionContext {
}
