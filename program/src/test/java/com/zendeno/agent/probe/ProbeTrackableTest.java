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
        // A probe with neither payloads nor a control object view offers nothing to track.
        assertTrue(plain.getTrackableObjects().isEmpty());
        // EnumSet.copyOf rejects an empty collection that is not an EnumSet, which is why the
        // empty case above is checked with isEmpty.
        assertEquals(EnumSet.of(ProbeObjectType.HOTSPOT), EnumSet.copyOf(new Probe("JDBC").payload(true).getTrackableObjects()));
        assertEquals(EnumSet.allOf(ProbeObjectType.class),
                EnumSet.copyOf(new Probe("JDBC").payload(true).controlObjectView(true).getTrackableObjects()));
    }

    /** A probe id from the command line names a built-in probe's meta data, in either spelling. */
    @Test
    void commandLineProbeIdsNameTheBuiltInProbesMetaData() {
        // A short id maps to the built-in probe's meta data id, while an id that already has a
        // prefix passes through unchanged.
        assertEquals("builtin.JdbcProbe", Probe.toMetaDataId("jdbc"));
        assertEquals(com.zendeno.session.ProbeData.MONGO_DB.getMetaDataId(), Probe.toMetaDataId("mongo-db"));
        assertEquals("custom.1", Probe.toMetaDataId("custom.1"));
        assertEquals(new Probe("builtin.JdbcProbe").getPayloadId(), com.zendeno.session.ProbeData.JDBC.getPayloadId());
    }

    /** An event text names its type before the colon; the type's index selects how it is shown. */
    @Test
    void eventTypeIsTheTextBeforeTheColon() {
        Probe probe = new Probe("Persistence");
        probe.customTypeNames("persist", "merge");
        // "merge" is the second custom type name, so its index is 1. A type that is not listed,
        // like "remove", gives -1.
        assertEquals(1, probe.getEventMetaData().getFieldIndex("merge: com.example.Order"));
        assertEquals(-1, probe.getEventMetaData().getFieldIndex("remove: com.example.Order"));
    }
}
