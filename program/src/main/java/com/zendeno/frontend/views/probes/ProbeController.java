package com.zendeno.frontend.views.probes;

import com.zendeno.frontend.FrontendWindow;

/**
 * What a probe's recording action works on: the window of the session, the probe's info, and the
 * switch of its recording.
 */
public interface ProbeController {

    /**
     * The window of the session the probe's recording belongs to.
     */
    FrontendWindow getSession();

    /**
     * The info of the probe whose recording is switched.
     */
    ProbeInfo getProbeInfo();

    /** Starts or stops recording the probe. */
    void setRecording(boolean recording);
}
