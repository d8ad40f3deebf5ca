package com.zendeno.agent.probe;

import com.zendeno.api.agent.ProbeObjectType;

import java.util.Collection;
import java.util.EnumSet;

/**
 * A probe as a session knows it: by its name, and what the GUI offers for it. Hot spots can be
 * tracked for a probe that records payloads, control objects (by ID or description) for one with a
 * control object view.
 */
public class Probe implements ProbeAdapter {
    private String name;
    private boolean payload;
    private boolean controlObjectView;

    public Probe() {
    }

    public Probe(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Probe payload(boolean payload) {
        this.payload = payload;
        return this;
    }

    public Probe controlObjectView(boolean controlObjectView) {
        this.controlObjectView = controlObjectView;
        return this;
    }

    @Override
    public boolean isPayload() {
        return payload;
    }

    @Override
    public boolean isControlObjectView() {
        return controlObjectView;
    }

    @Override
    public Collection<ProbeObjectType> getTrackableObjects() {
        EnumSet<ProbeObjectType> trackable = EnumSet.noneOf(ProbeObjectType.class);
        if (payload) {
            trackable.add(ProbeObjectType.HOTSPOT);
        }
        if (controlObjectView) {
            trackable.add(ProbeObjectType.CONTROL_OBJECT_FROM_ID);
            trackable.add(ProbeObjectType.CONTROL_OBJECT_FROM_DESCRIPTION);
        }
        return trackable;
    }
}
