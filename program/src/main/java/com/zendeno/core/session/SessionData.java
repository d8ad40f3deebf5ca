package com.zendeno.core.session;

/**
 * The data of a session that its views are handed when data arrives or a profile is loaded.
 */
public interface SessionData {
}
