package com.zendeno.agent.probe.payload;

/**
 * A payload that the agent recorded, copied for merging, which keeps the recorded payload. A
 * recorded payload counts as one call unless its count is the weight of several calls aggregated
 * into it.
 */
public class WrappedPayloadInfo extends MergeablePayloadInfo {
    private final BasePayloadInfo payload;

    public WrappedPayloadInfo(BasePayloadInfo payload) {
        // The copy keeps the recorded count until withAggregateWeight decides whether it stays or
        // becomes one.
        super(payload);
        this.payload = payload;
    }

    /**
     * @param aggregateWeight whether the recorded payload's count is taken as it is, rather than
     *                        as one call
     */
    public WrappedPayloadInfo withAggregateWeight(boolean aggregateWeight) {
        // The count is set anew on each call, so only the last choice holds.
        setCount(aggregateWeight ? payload.getCount() : 1);
        return this;
    }

    public BasePayloadInfo getPayload() {
        return payload;
    }
}
