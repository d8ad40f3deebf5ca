package com.zendeno.agent.probe;

import com.zendeno.api.agent.ProbeObjectType;
import org.junit.jupiter.api.Test;

import java.util.EnumSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the probe tracker may offer for a probe: hot spots need payloads, control objects a control
 * object view.
 */
class ProbeTrackableTest {
    @Test
    void trackableObjectsFollowPayloadAndControlObjectView() {
        ProbeAdapter plain = new Probe("Exceptions");
        assertTrue(plain.getTrackableObjects().isEmpty());
        assertEquals(EnumSet.of(ProbeObjectType.HOTSPOT), EnumSet.copyOf(new Probe("JDBC").payload(true).getTrackableObjects()));
        assertEquals(EnumSet.allOf(ProbeObjectType.class),
                EnumSet.copyOf(new Probe("JDBC").payload(true).controlObjectView(true).getTrackableObjects()));
    }
}
