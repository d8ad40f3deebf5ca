package com.zendeno.agent.probe.structures;

import com.zendeno.agent.probe.payload.BasePayloadInfo;

/**
 * The last payloads of a probe context, in a ring: when it is full, a new payload takes the place
 * of the oldest. {@link #position} is where the next payload goes, so the payloads from there to
 * the end are older than those before it.
 */
public class PayloadBuffer {
    public final BasePayloadInfo[] payloads;
    public int position;

    public PayloadBuffer(int capacity) {
        // Capacity must be at least 1; unwritten slots are null.
        payloads = new BasePayloadInfo[capacity];
    }

    public void add(BasePayloadInfo payload) {
        payloads[position] = payload;
        // Example: capacity 3, after four adds position is 1 and slot 0 holds the newest payload.
        position = (position + 1) % payloads.length;
    }
}
