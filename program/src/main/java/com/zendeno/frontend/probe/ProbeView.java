/*
 * Callbacks that ProbePanel forwards to each of its views, cast to this type: showing, recording
 * flag, incoming or loaded probe data, and session state, plus filter and settings access.
 */
package com.zendeno.frontend.probe;

import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.frontend.detail.FilterProvider;

import java.util.Properties;

/**
 * Interface for a view that contains results for a single probe
 */
public interface ProbeView
{
    void onShown();
    void setRecording(boolean isResumed);
    void onData(ProbeData data);
    void onProfileLoaded(ProbeData data);

    FilterProvider getFilterProvider();
    boolean restoreSettings(Properties props);
    
    void applyState(TraceStatusMessage.State state, boolean mustClearData);
}
