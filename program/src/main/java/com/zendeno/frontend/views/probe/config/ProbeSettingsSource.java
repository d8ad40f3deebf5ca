package com.zendeno.frontend.views.probe.config;

/**
 * Where a probe's settings come from: the probe's target, the class whose methods its hooks
 * intercept (the class name its default scripts are made for, ProbeScripts.create).
 */
public interface ProbeSettingsSource {

    /** The name of the probe's target class. */
    String getDefinition();
}
