package com.zendeno.agent.probe.context;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.probe.ProbeBase;
import com.zendeno.agent.probe.payload.MergeablePayloadInfo;
import com.zendeno.agent.util.collections.primitive.LongLongMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a snapshot keeps of one probe besides its events: the payloads that the probe recorded,
 * merged as the GUI shows them.
 */
public class SnapshotProbeData extends EventType {
    /**
     * The most secondary payloads that are kept of a payload.
     */
    private static final int SECONDARY_LIMIT = 1000;

    /**
     * Filled only by read, which appends, so a second read adds to the payloads already here.
     */
    private final List<MergeablePayloadInfo> payloads = new ArrayList<MergeablePayloadInfo>();

    /**
     * Reads the payloads, each after a true (a false ends them), and adds them to those read.
     * @param probeBase where the payloads' descriptors are found
     */
    public void read(AgentInput input, LongLongMap index, ProbeBase probeBase, int version) throws IOException {
        // Each payload follows a true and the first false ends the list, so an empty list is a
        // single false.
        while (input.readBoolean()) {
            MergeablePayloadInfo payload = new MergeablePayloadInfo();
            payload.read(input, probeBase, SECONDARY_LIMIT);
            payloads.add(payload);
        }
    }

    /**
     * Returns the list itself, so a caller's changes show here.
     */
    public List<MergeablePayloadInfo> getPayloads() {
        return payloads;
    }
}
