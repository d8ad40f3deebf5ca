package com.zendeno.agent.probe;

import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.session.ProbeData;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * A probe as a session knows it: by its name, and what the GUI offers for it. Hot spots can be
 * tracked for a probe that records payloads, control objects (by ID or description) for one with a
 * control object view. Its meta data are the agent's, as a custom probe describes itself: the name
 * the agent knows it by is its meta data id. Probes are listed in the order of their names.
 */
public class Probe extends MetaDataImpl implements ProbeAdapter, Comparable<Probe> {
    private boolean controlObjectView;

    public Probe() {
        // A probe made this way has an empty name until one is given, so it is neither built-in
        // nor matched by a session's probe element.
        this("");
    }

    public Probe(String name) {
        super(name);
    }

    /**
     * The meta data id of a probe given on the command line: a built-in probe's class name, by
     * its id as given or in its alternative form; else the id itself (a custom probe's name).
     */
    public static String toMetaDataId(String probeId) {
        // The id as given is tried first, so it wins over its alternative spelling when both name
        // built-in probes.
        ProbeData builtIn = forId(probeId);
        if (builtIn == null) {
            builtIn = forId(toAlternativeId(probeId));
        }
        // An id that names no built-in probe is returned unchanged and is taken as a custom
        // probe's meta data id.
        return builtIn != null ? builtIn.getMetaDataId() : probeId;
    }

    /**
     * The other spelling of a probe id: dashes for underscores, or underscores for dashes.
     */
    public static String toAlternativeId(String probeId) {
        // Dashes take precedence: "jdbc-x" gives "jdbc_x", "jdbc_x" gives "jdbc-x", and "a-b_c"
        // gives "a_b_c". An id with neither character is returned unchanged.
        return probeId.indexOf('-') >= 0 ? probeId.replace('-', '_') : probeId.replace('_', '-');
    }

    private static ProbeData forId(String probeId) {
        for (ProbeData probe : ProbeData.values()) {
            // The match ignores case, and the first probe in declaration order wins.
            if (probe.getId().equalsIgnoreCase(probeId)) {
                return probe;
            }
        }
        return null;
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

    /**
     * The agent's id of the probe: a built-in probe's, 0 for a custom probe.
     */
    public int getId() {
        ProbeData builtIn = getBuiltInProbe();
        // A custom probe always gets 0, so all custom probes share this id.
        return builtIn != null ? builtIn.getProbeId() : 0;
    }

    public String getMetaDataId() {
        return getName();
    }

    /**
     * The id under which the probe's payloads are recorded (the agent gives a built-in probe its
     * own id; no custom probe's id reaches the session: 0).
     */
    public int getPayloadId() {
        return getId();
    }

    /**
     * The built-in probe of this name (its agent class name or its label), null for a custom one.
     */
    private ProbeData getBuiltInProbe() {
        for (ProbeData probe : ProbeData.values()) {
            // Both the class name and the label are matched, case-sensitively; the first probe in
            // declaration order that matches wins.
            if (probe.getClassName().equals(getName()) || probe.getName().equals(getName())) {
                return probe;
            }
        }
        return null;
    }

    /**
     * A probe without single events records no durations.
     */
    public boolean isUntimed() {
        return !isEvents();
    }

    /**
     * Whether the probe's operations are split into direct and deferred ones; the meta data
     * name no deferred operations.
     */
    public boolean isDeferredOperations() {
        return false;
    }

    /**
     * Whether the probe's event texts are payload operations ("type: text") to format.
     */
    public boolean isFormatPayloadOperation() {
        return isPayload();
    }

    /**
     * The probe's event types, by the names its meta data give them.
     */
    public EventMetaData getEventMetaData() {
        String[] names = getCustomTypeNames();
        // Without type names the list is empty, so getFieldIndex gives -1 for every event.
        return new EventMetaData(names == null ? Collections.<String>emptyList() : Arrays.asList(names));
    }

    @Override
    public boolean isControlObjectView() {
        return controlObjectView;
    }

    @Override
    public Collection<ProbeObjectType> getTrackableObjects() {
        // A new set is built on each call, so a caller that changes it does not change the probe.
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
        // String.valueOf turns a null name into "null", so a probe without a name sorts as that
        // text instead of throwing.
        return String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
    }

    /**
     * The event types of a probe: an event text starts with its type's name ("type: text").
     */
    public static class EventMetaData {
        private final java.util.List<String> eventTypes;

        public EventMetaData(java.util.List<String> eventTypes) {
            this.eventTypes = eventTypes;
        }

        public java.util.List<String> getEventTypes() {
            return eventTypes;
        }

        /**
         * The index of the event's type, -1 when the event names none.
         */
        public int getFieldIndex(String event) {
            int colon = event.indexOf(':');
            // Only the text before the first colon counts, trimmed: with types [Other, Query],
            // "Query : select" gives 1. An event without a colon is matched whole.
            return eventTypes.indexOf((colon < 0 ? event : event.substring(0, colon)).trim());
        }
    }
}
