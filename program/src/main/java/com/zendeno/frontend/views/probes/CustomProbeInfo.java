package com.zendeno.frontend.views.probes;

/**
 * The {@link ProbeInfo} of a probe that the user configured (a custom probe) rather than one the
 * profiler has built in; its recording is named "... Probe".
 */
public interface CustomProbeInfo extends ProbeInfo {
}
