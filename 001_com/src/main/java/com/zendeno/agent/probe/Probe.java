package com.zendeno.agent.probe;

import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.probe.Unit;
import com.zendeno.session.ProbeData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * A probe as a session knows it: by its name, and what the GUI offers for it. Hot spots can be
 * tracked for a probe that records payloads, control objects (by ID or description) for one with a
 * control object view. Its metadata (what it records, its telemetries) are the agent's
 * {@link MetaDataImpl}; probes are listed in the order of their names.
 */
public class Probe extends MetaDataImpl implements ProbeAdapter, Comparable<Probe> {

    /** A telemetry that the probe publishes itself, with its unit and the factor of its values. */
    public static class CustomTelemetry {
        private final String name;
        private final Unit unit;
        private final float factor;

        public CustomTelemetry(String name, Unit unit, float factor) {
            this.name = name;
            this.unit = unit;
            this.factor = factor;
        }

        public String getName() {
            return name;
        }

        public Unit getUnit() {
            return unit;
        }

        public float getFactor() {
            return factor;
        }
    }

    private boolean controlObjectView;
    private final List<CustomTelemetry> customTelemetries = new ArrayList<CustomTelemetry>();

    public Probe() {
        this("");
    }

    public Probe(String name) {
        super(name);
    }

    /**
     * The ID under which a probe's data are stored: a built-in probe's class name for its ID (as
     * {@link ProbeData} names them, in any case), else the ID itself (a custom probe's name).
     */
    public static String toMetaDataId(String probeId) {
        for (ProbeData data : ProbeData.values()) {
            if (data.getId().equalsIgnoreCase(probeId)) {
                return data.getClassName();
            }
        }
        return probeId;
    }

    /**
     * The other form of a probe ID that names a nested class: with '$' replaced by '.', or, for an
     * ID without '$', with its last '.' replaced by '$'.
     */
    public static String toAlternativeId(String probeId) {
        if (probeId.indexOf('$') >= 0) {
            return probeId.replace('$', '.');
        }
        int lastDot = probeId.lastIndexOf('.');
        return lastDot < 0 ? probeId : probeId.substring(0, lastDot) + '$' + probeId.substring(lastDot + 1);
    }

    /** The probe's ID: its name. */
    public String getId() {
        return getName();
    }

    public String getMetaDataId() {
        return toMetaDataId(getId());
    }

    /** 0: a probe is found by its metadata ID, its payloads have no ID of their own. */
    public int getPayloadId() {
        return 0;
    }

    @Override
    public Probe payload(boolean payload) {
        super.payload(payload);
        return this;
    }

    public Probe controlObjectView(boolean controlObjectView) {
        this.controlObjectView = controlObjectView;
        return this;
    }

    public void addCustomTelemetry(String name, Unit unit, float factor) {
        customTelemetries.add(new CustomTelemetry(name, unit, factor));
    }

    public List<CustomTelemetry> getCustomTelemetries() {
        return customTelemetries;
    }

    @Override
    public boolean isControlObjectView() {
        return controlObjectView;
    }

    @Override
    public Collection<ProbeObjectType> getTrackableObjects() {
        EnumSet<ProbeObjectType> trackable = EnumSet.noneOf(ProbeObjectType.class);
        if (isPayload()) {
            trackable.add(ProbeObjectType.HOTSPOT);
        }
        if (controlObjectView) {
            trackable.add(ProbeObjectType.CONTROL_OBJECT_FROM_ID);
            trackable.add(ProbeObjectType.CONTROL_OBJECT_FROM_DESCRIPTION);
        }
        return trackable;
    }

    @Override
    public int compareTo(Probe other) {
        return String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
    }
}
