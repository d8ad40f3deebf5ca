package com.zendeno.session;

import com.zendeno.common.ScriptContext;

/**
 * Looks up the settings of the probes that a probe list shows; the probe scripts edited there run
 * in it (its class path is the one they compile with).
 */
public interface ProbeSettingsLookup extends ScriptContext {
}
