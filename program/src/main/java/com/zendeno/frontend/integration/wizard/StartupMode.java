package com.zendeno.frontend.integration.wizard;

/**
 * How an integrated JVM starts with the profiling agent: waiting for the GUI to connect, at once
 * (the agent's "nowait" option; the GUI connects later), or offline (triggers record and save
 * snapshots, no GUI connects). WAIT and NOWAIT stay the first two constants: the console wizard
 * offers them by index.
 */
public enum StartupMode {
    WAIT("Wait for a connection from the ZendeNo GUI"),
    NOWAIT("Startup immediately, connect later with the ZendeNo GUI"),
    OFFLINE("Profile offline, the ZendeNo GUI cannot connect");

    private final String label;

    StartupMode(String label) {
        this.label = label;
    }

    /**
     * The label is what a list or combo box of the modes shows, as Swing renders an element by its
     * toString.
     */
    @Override
    public String toString() {
        return label;
    }
}
