package com.zendeno.agent.probe;

import com.zendeno.api.agent.ProbeObjectType;

import java.util.Collection;

/**
 * What the GUI knows of a probe's abilities: what it can track and which views it has.
 */
public interface ProbeAdapter {
    /**
     * The kinds of objects (hot spots, control objects) whose values the probe can track.
     */
    Collection<ProbeObjectType> getTrackableObjects();

    /**
     * Whether the probe has a control object view.
     */
    boolean isControlObjectView();

    /**
     * Whether the probe records payloads.
     */
    boolean isPayload();
}
