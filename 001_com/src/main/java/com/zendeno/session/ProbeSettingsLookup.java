package com.zendeno.session;

/**
 * Looks up the settings of the probes that a probe list shows.
 */
public interface ProbeSettingsLookup {
}
