package com.zendeno.common.values;

/**
 * The value source that a session's settings hold.
 */
public class SessionValueSource extends ValueSource {
    public SessionValueSource(String name) {
        super(name);
    }
}
