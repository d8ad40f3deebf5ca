package com.zendeno.common.values;

/**
 * The value source that a session's settings hold.
 */
public interface SessionValueSource extends ValueSource {
}
