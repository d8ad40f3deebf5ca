package com.zendeno.agent.probe.structures;

import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;

import java.util.Arrays;

/**
 * What probe tracking records: the tracked hot spots or control objects by their descriptions, and
 * which value is recorded for them.
 */
public class TrackingInfo {
    private final String[] descriptions;
    private final ProbeObjectType objectType;
    private final ProbeValueType valueType;

    public TrackingInfo(String[] descriptions, ProbeObjectType objectType, ProbeValueType valueType) {
        // The array is kept as passed, not copied.
        this.descriptions = descriptions;
        this.objectType = objectType;
        this.valueType = valueType;
    }

    public String[] getDescriptions() {
        return descriptions;
    }

    public ProbeObjectType getObjectType() {
        return objectType;
    }

    public ProbeValueType getValueType() {
        return valueType;
    }

    public boolean equals(Object o) {
        if (!(o instanceof TrackingInfo)) {
            return false;
        }
        TrackingInfo other = (TrackingInfo)o;
        // Arrays compare by content, null equal to null; the enum types by identity.
        return Arrays.equals(descriptions, other.descriptions) && objectType == other.objectType && valueType == other.valueType;
    }

    public int hashCode() {
        // Leaves out valueType, which stays consistent with equals: equal objects still hash
        // alike.
        return Arrays.hashCode(descriptions) * 31 + (objectType == null ? 0 : objectType.hashCode());
    }
}
