package com.zendeno.frontend.views.probe;

import com.zendeno.session.ProbeData;

/**
 * A probe node source that names the probe data an analysis links to when the analysed node itself
 * gives none.
 */
public interface ProbeDataProvider {

    /**
     * BuiltInProbeConfig returns the built-in probe it was made for.
     */
    ProbeData getProbeData();
}
