package com.zendeno.agent.probe.payload;

import com.zendeno.agent.probe.ProbeBase;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the secondary payloads of a payload.
 */
public class SecondaryPayloads {

    private SecondaryPayloads() {
    }

    /**
     * Reads their number and the payloads, and adds them to the list (a new list if it is null);
     * beyond limit entries in the list the payloads are read and dropped.
     */
    public static List<SecondaryPayloadInfo> read(List<SecondaryPayloadInfo> list, DataInput input, ProbeBase probeDescriptors, int limit) throws IOException {
        int count = input.readInt();
        if (list == null) {
            // The capacity is at most limit. A negative count makes ArrayList throw
            // IllegalArgumentException.
            list = new ArrayList<SecondaryPayloadInfo>(Math.min(count, limit));
        }
        for (int i = 0; i < count; i++) {
            SecondaryPayloadInfo payload = new SecondaryPayloadInfo();
            // Every payload is read, even one that is then dropped, so the input ends up after the
            // last payload.
            payload.read(input, probeDescriptors, limit);
            // A list passed in that already holds limit entries gets nothing more.
            if (list.size() < limit) {
                list.add(payload);
            }
        }
        return list;
    }
}
