package com.zendeno.agent.sampler;

import com.zendeno.agent.protocol.ProtocolInputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The MBean telemetries the GUI sends, as the agent reads them into its sampler.
 */
class MBeanTelemetriesTest {

    /**
     * Sampler holds the telemetries statically, so each test clears them to keep later tests from
     * sampling these.
     */
    @AfterEach
    void removeTelemetries() {
        Sampler.updateMBeanTelemetries(Collections.<MBeanTelemetry>emptyList());
    }

    @Test
    void sentTelemetriesAreSampledAndBadNamesSkipped() throws Exception {
        // The sampler reads from the platform MBean server, which the application, not the agent,
        // has to create.
        ManagementFactory.getPlatformMBeanServer();
        MBeanTelemetries sent = new MBeanTelemetries(Arrays.asList(
            new MBeanTelemetries.Entry("Memory", "Heap used", "HeapMemoryUsage/used", "java.lang:type=Memory"),
            new MBeanTelemetries.Entry("Memory", "Broken", "Value", "no object name")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        sent.writeData(new DataOutputStream(bytes));

        // Reading alone installs the entries into Sampler. The entry whose object name doesn't
        // parse is skipped, so only "Heap used" remains.
        new MBeanTelemetries().readData(new ProtocolInputStream(new ByteArrayInputStream(bytes.toByteArray())), 0);

        List<TelemetrySampler> telemetries = Sampler.getTelemetries();
        assertEquals(1, telemetries.size());
        Sampler.sample(System.currentTimeMillis());
        MBeanTelemetry heapUsed = (MBeanTelemetry) telemetries.get(0);
        assertEquals(SampleStatus.NONE, heapUsed.getStatus());
        assertTrue(heapUsed.getValue() > 0);
    }
}
