package com.zendeno.session;

import com.zendeno.agent.probe.structures.MetaDataImpl;

import com.zendeno.agent.ProbeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in probes as the settings and views know them, each with the agent's probe type and
 * the group it is shown in. The id is the key of its probe settings and recording profiles.
 */
public enum ProbeData {
    /**
     * The id of each constant is its name(), which serves as a settings key, so renaming a
     * constant orphans stored settings and profiles.
     */
    JDBC(ProbeType.JDBC, RecordingKind.DATABASES),
    PERSISTENCE(ProbeType.PERSISTENCE, RecordingKind.DATABASES),
    MONGO_DB(ProbeType.MONGO_DB, RecordingKind.DATABASES),
    CASSANDRA(ProbeType.CASSANDRA, RecordingKind.DATABASES),
    HBASE(ProbeType.HBASE, RecordingKind.DATABASES),
    SERVLET(ProbeType.SERVLET, RecordingKind.PROBES),
    JNDI(ProbeType.JNDI, RecordingKind.PROBES),
    JMS(ProbeType.JMS, RecordingKind.PROBES),
    RMI(ProbeType.RMI, RecordingKind.PROBES),
    WS(ProbeType.WS, RecordingKind.PROBES),
    CLASS_LOADER(ProbeType.CLASS_LOADER, RecordingKind.PROBES),
    EXCEPTIONS(ProbeType.EXCEPTIONS, RecordingKind.PROBES),
    SOCKET(ProbeType.SOCKET, RecordingKind.PROBES),
    FILE(ProbeType.FILE, RecordingKind.PROBES),
    PROCESS(ProbeType.PROCESS, RecordingKind.PROBES);

    private final ProbeType type;
    private final RecordingKind recordingKind;

    ProbeData(ProbeType type, RecordingKind recordingKind) {
        this.type = type;
        this.recordingKind = recordingKind;
    }

    /**
     * null for an id that no built-in probe has.
     */
    public static ProbeData forId(String id) {
        for (ProbeData probe : values()) {
            // This matches the exact constant name; a null id matches nothing.
            if (probe.getId().equals(id)) return probe;
        }
        return null;
    }

    /**
     * null for a name that no built-in probe has, such as a custom probe's.
     */
    public static ProbeData forName(String name) {
        for (ProbeData probe : values()) {
            // This compares against the agent type's label, not the id.
            if (probe.getName().equals(name)) return probe;
        }
        return null;
    }

    public static List<ProbeData> getProbes(RecordingKind kind) {
        // A new list each call, in declaration order, so reordering the constants changes the
        // order callers get.
        List<ProbeData> probes = new ArrayList<>();
        for (ProbeData probe : values()) {
            if (probe.recordingKind == kind) probes.add(probe);
        }
        return probes;
    }

    public String getId() {
        // Stored as a key, so it must not change for an existing probe.
        return name();
    }

    public String getName() {
        return type.getLabel();
    }

    /**
     * What the probe's events are called where they are annotated in the call tree: the probe's
     * name.
     */
    public String getEventName() {
        return getName();
    }

    /**
     * The probe's class in the agent, which also names it to the agent.
     */
    public String getClassName() {
        return type.getClassName();
    }

    public int getProbeId() {
        return type.getCode();
    }

    public RecordingKind getRecordingKind() {
        return recordingKind;
    }

    /**
     * A built-in probe records only when its settings or a recording profile switch it on.
     */
    public boolean isRecordedByDefault() {
        return false;
    }

    /**
     * False for every built-in probe: each one's agent metadata records single events.
     */
    public boolean hasNoSingleEvents() {
        return false;
    }

    /**
     * Whether the probe's payloads can be annotated into the call tree: the agent records payloads
     * for every built-in probe but the class loader and exception probes.
     */
    public boolean supportsAnnotation() {
        // This list must stay in step with getMetaData, which declares payloads only where this is
        // true.
        return this != CLASS_LOADER && this != EXCEPTIONS;
    }

    /**
     * The name the agent knows the probe by (its class), under which its meta data are kept.
     */
    public String getMetaDataId() {
        return getClassName();
    }

    /**
     * The id under which the agent records the probe's payloads: its probe id.
     */
    public int getPayloadId() {
        return getProbeId();
    }

    /**
     * The probe's meta data as the agent describes it: payloads where it can annotate them, single
     * events.
     */
    public MetaDataImpl getMetaData() {
        // A new object on each call, named by the agent class so that it lines up with
        // getMetaDataId.
        MetaDataImpl metaData = new MetaDataImpl(getMetaDataId());
        metaData.payload(supportsAnnotation());
        // Always true, which matches hasNoSingleEvents returning false.
        metaData.events(true);
        return metaData;
    }

    @Override
    public String toString() {
        return getName();
    }
}
