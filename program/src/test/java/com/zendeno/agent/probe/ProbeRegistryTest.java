package com.zendeno.agent.probe;

import com.zendeno.agent.ProbeType;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.interception.Interception;
import com.zendeno.api.agent.Controller;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The built-in probes as the agent's start creates them, and a probe name that no probe has.
 */
class ProbeRegistryTest {

    /**
     * Returns the first context of that name, or null if there is none.
     */
    static ProbeContext2 find(List<ProbeContext2> contexts, String name) {
        for (ProbeContext2 context : contexts) {
            if (context.getName().equals(name)) {
                return context;
            }
        }
        return null;
    }

    @Test
    void everyProbeTypeHasItsProbe() {
        List<ProbeContext2> probes = new ArrayList<ProbeContext2>();
        List<Interception> interceptions = ProbeRegistry.createBuiltinProbes(probes);
        for (ProbeType type : ProbeType.values()) {
            ProbeContext2 context = find(probes, type.getClassName());
            assertNotNull(context, type.getClassName());
            assertEquals(type.getCode(), context.getProbeId());
            // The probe's context is itself one of the interceptions.
            assertTrue(interceptions.contains(context));
            assertNotNull(context.getDescriptor(), type.getClassName());
            // class loading is reported by the native agent, persistence calls reach the probe
            // through its interceptors, all other probes intercept methods of their own
            boolean ownMethods = type != ProbeType.CLASS_LOADER && type != ProbeType.PERSISTENCE;
            assertEquals(ownMethods, context.getInterceptionMethods() != null, type.getClassName());
        }
        // the persistence interceptors and the concurrency bindings come on top of the probes
        assertEquals(probes.size() + 10, interceptions.size());
    }

    @Test
    void unknownProbeNameIsReportedWithTheAvailableProbes() {
        // System.err is restored in finally so that a failure does not leave stderr redirected for
        // later tests. Auto-flush makes sure the message is in the buffer when it is read.
        PrintStream err = System.err;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setErr(new PrintStream(output, true));
        try {
            Controller.startProbeTracking("builtin.NoSuchProbe", new String[]{"/shop"}, ProbeObjectType.HOTSPOT, ProbeValueType.TIMES);
        } finally {
            System.setErr(err);
        }
        String text = output.toString();
        assertTrue(text.contains("ZendeNo> Probe builtin.NoSuchProbe not found."), text);
        assertTrue(text.contains("ZendeNo>   builtin.ServletProbe"), text);
        // hidden probes are not offered
        assertFalse(text.contains("builtin.TrackingInterceptor"), text);
        // After the failed lookup, no probe may have started tracking anything.
        for (ProbeContext2 context : ProbeHandler.getJavaCollector().allContexts) {
            assertTrue(context.getRecordingControl().getTracked().isEmpty(), context.getName());
        }
    }
}
