package com.zendeno.frontend.base;

/**
 * A Java installation that can't be used for what was asked of it; the message says why.
 */
public class JvmException extends Exception {
    /**
     * The message is what a failed check shows in its message box.
     */
    public JvmException(String message) {
        super(message);
    }
}
