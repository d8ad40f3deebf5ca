package com.zendeno.core.snapshot;

import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.core.telemetry.feed.TelemetryFeed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The probes that a session has data of, as the agent or the snapshot described them, and for
 * each probe the data its views keep with the session (its telemetry feeds), by the probe's key.
 */
public class ProbeData {

    /**
     * The data of one probe: its definition and the feeds of its telemetry groups, in the order
     * of the probe's telemetry views.
     */
    public static class ProbeSnapshot {
        private final MetaDataImpl definition;
        private final List<TelemetryFeed> feeds = new ArrayList<TelemetryFeed>();

        public ProbeSnapshot(MetaDataImpl definition) {
            this.definition = definition;
        }

        public MetaDataImpl getDefinition() {
            return definition;
        }

        /** The feeds, which the telemetry view fills and reads back. */
        public List<TelemetryFeed> getFeeds() {
            return feeds;
        }
    }

    private final List<ProbeDescriptor> probes;
    private final Map<String, ProbeSnapshot> snapshots = new HashMap<String, ProbeSnapshot>();

    public ProbeData(Collection<ProbeDescriptor> probes) {
        // Copied, so later changes to the passed collection leave this probe list as it was.
        this.probes = new ArrayList<ProbeDescriptor>(probes);
    }

    public List<ProbeDescriptor> getProbes() {
        return probes;
    }

    public boolean isEmpty() {
        // Counts only the probe descriptors; data made by getProbeSnapshot does not make this
        // non-empty.
        return probes.isEmpty();
    }

    /** The data of the probe with the key, made (with the definition) on the first request. */
    public ProbeSnapshot getProbeSnapshot(String probeKey, MetaDataImpl definition) {
        // The definition is used only when the key has no data yet, so a later call with another
        // definition gets the first one. The HashMap is not synchronized.
        ProbeSnapshot snapshot = snapshots.get(probeKey);
        if (snapshot == null) {
            snapshot = new ProbeSnapshot(definition);
            snapshots.put(probeKey, snapshot);
        }
        return snapshot;
    }
}
