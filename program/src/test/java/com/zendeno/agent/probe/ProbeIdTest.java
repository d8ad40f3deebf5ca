package com.zendeno.agent.probe;

import com.zendeno.session.ProbeData;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A probe ID from the command line finds its probe in the other form of a nested class name, and
 * names a built-in probe's data by the probe's class name.
 */
class ProbeIdTest {
    @Test
    void alternativeIdSwitchesTheNestedClassForm() {
        assertEquals("com.acme.Probes$Orders", Probe.toAlternativeId("com.acme.Probes.Orders"));
        assertEquals("com.acme.Probes.Orders", Probe.toAlternativeId("com.acme.Probes$Orders"));
        assertEquals("Orders", Probe.toAlternativeId("Orders"));
    }

    @Test
    void metaDataIdOfABuiltInProbeIsItsClassName() {
        assertEquals(ProbeData.JDBC.getClassName(), Probe.toMetaDataId("jdbc"));
        assertEquals("com.acme.OrderProbe", new Probe("com.acme.OrderProbe").getMetaDataId());
    }
}
