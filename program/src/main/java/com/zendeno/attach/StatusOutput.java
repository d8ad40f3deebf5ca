package com.zendeno.attach;

/**
 * Receives the progress messages of an attach or connection step, for the user to read.
 */
public interface StatusOutput {
    void showMessage(String message);
}
