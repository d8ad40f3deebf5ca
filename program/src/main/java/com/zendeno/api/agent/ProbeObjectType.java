package com.zendeno.api.agent;

/**
 * What the descriptions passed to {@link Controller#startProbeTracking} name: probe hot spots, or
 * control objects given by their ID or by their description.
 */
public enum ProbeObjectType {
    HOTSPOT,
    CONTROL_OBJECT_FROM_ID,
    CONTROL_OBJECT_FROM_DESCRIPTION
}
