package com.zendeno.agent;

/**
 * Whether the agent was attached to a running JVM rather than loaded at its start. Set by the
 * native agent before the Java side is initialized.
 */
public class AttachManager {
    /**
     * Public and not final so that the native agent can write it.
     */
    public static boolean attachMode = false;

    private AttachManager() {
    }
}
