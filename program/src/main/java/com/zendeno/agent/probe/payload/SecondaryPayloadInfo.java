package com.zendeno.agent.probe.payload;

/**
 * A payload recorded within another payload, such as the JDBC statements of a JPA operation.
 */
public class SecondaryPayloadInfo extends MergeablePayloadInfo {

    public SecondaryPayloadInfo() {
    }

    public SecondaryPayloadInfo(int type, Object descriptor) {
        super(type, descriptor);
    }

    @Override
    public MergeablePayloadInfo createEmptyCopy() {
        // Keeps an empty copy a SecondaryPayloadInfo, with a count of zero.
        return new SecondaryPayloadInfo(getType(), getDescriptor());
    }
}
