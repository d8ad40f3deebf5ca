package com.zendeno.agent.sampler;

import com.zendeno.agent.ProfiledJvm;
import com.zendeno.attach.TargetJvm;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.management.ObjectName;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The session's custom telemetries as the sampler samples them.
 */
class SamplerTest {

    /**
     * The name is the attribute path's first part and the group is always Test. Further path parts
     * step into composite values, one item each.
     */
    private static MBeanTelemetry mbean(String objectName, String... attributePath) throws Exception {
        return new MBeanTelemetry(attributePath[0], "Test", new ObjectName(objectName), attributePath);
    }

    /**
     * Sampler's telemetries are static, so they are cleared after each test to keep them out of
     * the next one.
     */
    @AfterEach
    void removeTelemetries() {
        Sampler.updateMBeanTelemetries(Collections.<MBeanTelemetry>emptyList());
        Sampler.updateScriptTelemetries(Collections.<ScriptTelemetry>emptyList());
    }

    @Test
    void customTelemetriesAreSampled() throws Exception {
        // the application's own JMX setup creates the platform MBean server; the agent never does
        ManagementFactory.getPlatformMBeanServer();
        MBeanTelemetry heapUsed = mbean("java.lang:type=Memory", "HeapMemoryUsage", "used");
        MBeanTelemetry processors = mbean("java.lang:type=OperatingSystem", "AvailableProcessors");
        ScriptTelemetry script = new ScriptTelemetry("Answer", "Test", context -> 42);
        Sampler.updateMBeanTelemetries(Arrays.asList(heapUsed, processors));
        Sampler.updateScriptTelemetries(Collections.singletonList(script));

        Sampler.sample(System.currentTimeMillis());

        // Values are stored times 100, so a whole number of bytes reads back as a multiple of 100.
        assertTrue(heapUsed.getValue() > 0 && heapUsed.getValue() % 100 == 0);
        // For example, 8 processors read back as 800.
        assertEquals(Runtime.getRuntime().availableProcessors() * 100L, processors.getValue());
        assertEquals(42, script.getValue());
        assertEquals(SampleStatus.NONE, heapUsed.getStatus());
    }

    /** In a profiled JVM: makes the platform MBean server and prints the custom telemetries after 2.5 seconds. */
    public static class SessionTelemetries {
        public static void main(String[] args) throws Exception {
            ManagementFactory.getPlatformMBeanServer();
            Thread.sleep(2500);
            for (TelemetrySampler telemetry : Sampler.getTelemetries()) {
                System.out.println(telemetry.getName() + "/" + telemetry.getGroup() + "=" + telemetry.getValue() + " " + telemetry.getStatus());
            }
        }
    }

    @Test
    void offlineSessionTelemetriesAreSampled(@TempDir Path dir) throws Exception {
        String config = "<config><sessions><session id=\"1\"><triggers/><customTelemetries><telemetry name=\"Threads\">"
            + "<mbeanLine name=\"Live\" objectName=\"java.lang:type=Threading\" attributePath=\"ThreadCount\"/>"
            + "</telemetry></customTelemetries></session></sessions></config>";

        // The agent sets up the config's session telemetries at start, with no GUI connected. The
        // main's 2.5 second wait lets the once-a-second sampler run at least once.
        TargetJvm.Result result = TargetJvm.run(ProfiledJvm.options(dir, config), "", SessionTelemetries.class);

        // Exactly one line: the telemetry element's name becomes the name and the mbeanLine's name
        // the group, with the live thread count (at least 1) times 100.
        assertTrue(result.out.matches("Threads/Live=[1-9]\\d*00 NONE\n"), result.out + result.err);
    }

    @Test
    void failedSamplesReportWhy() throws Exception {
        ManagementFactory.getPlatformMBeanServer();
        // Each of these fails at a different step: an unregistered object name, an unknown
        // attribute, an unknown composite item, and a String attribute.
        MBeanTelemetry noMBean = mbean("test:type=Missing", "Value");
        MBeanTelemetry noAttribute = mbean("java.lang:type=Memory", "Missing");
        MBeanTelemetry noItem = mbean("java.lang:type=Memory", "HeapMemoryUsage", "missing");
        MBeanTelemetry notNumeric = mbean("java.lang:type=Runtime", "VmName");
        ScriptTelemetry failing = new ScriptTelemetry("Failing", "Test", context -> {
            throw new IllegalStateException();
        });
        Sampler.updateMBeanTelemetries(Arrays.asList(noMBean, noAttribute, noItem, notNumeric));
        Sampler.updateScriptTelemetries(Collections.singletonList(failing));

        Sampler.sample(System.currentTimeMillis());

        assertEquals(SampleStatus.MBEAN_NOT_FOUND, noMBean.getStatus());
        assertEquals(SampleStatus.MBEAN_ATTRIBUTE_NOT_FOUND, noAttribute.getStatus());
        // A missing item inside an existing composite reports the same status as a missing
        // attribute.
        assertEquals(SampleStatus.MBEAN_ATTRIBUTE_NOT_FOUND, noItem.getStatus());
        assertEquals(SampleStatus.MBEAN_NO_NUMERIC_VALUE, notNumeric.getStatus());
        assertEquals(SampleStatus.SCRIPT_EXCEPTION, failing.getStatus());
        for (TelemetrySampler telemetry : Sampler.getTelemetries()) {
            // A failed sample leaves Long.MIN_VALUE as its value, not zero.
            assertEquals(Long.MIN_VALUE, telemetry.getValue());
        }
    }
}
