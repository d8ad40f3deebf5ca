package com.zendeno.frontend.integration.wizard;

/**
 * Whether the JVM that an integration wizard sets up is profiled with a GUI connecting to it
 * (ONLINE) or offline, with triggers that record data and save snapshots (OFFLINE, the startup
 * mode StartupMode.OFFLINE): the last page (IntegrationFinishedPage) then offers no session to
 * start.
 */
public enum IntegrationState {
    /**
     * ONLINE is the state a new WizardContext starts with.
     */
    ONLINE,
    OFFLINE
}
