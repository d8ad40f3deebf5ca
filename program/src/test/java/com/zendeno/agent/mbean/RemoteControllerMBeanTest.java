package com.zendeno.agent.mbean;

import com.sun.tools.attach.VirtualMachine;
import com.zendeno.agent.ProfiledJvm;
import com.zendeno.attach.TargetJvm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The RemoteController MBean as a JMX client reaches it in a profiled JVM.
 */
class RemoteControllerMBeanTest {

    @Test
    void registeredMBeanDumpsTheHeap(@TempDir Path dir) throws Exception {
        // The profiled JVM's temporary files, including its heap dumps, go to the test's own
        // directory. A fresh directory is what lets the count below expect exactly one dump.
        Process process = TargetJvm.start(Arrays.asList("-Djava.io.tmpdir=" + dir), true);
        try {
            VirtualMachine vm = VirtualMachine.attach(String.valueOf(process.pid()));
            String address = vm.startLocalManagementAgent();
            // The attach connection is only needed to start the management agent; the JMX
            // connection stands on its own.
            vm.detach();
            try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(address))) {
                MBeanServerConnection connection = connector.getMBeanServerConnection();
                ObjectName name = new ObjectName(MBeanRegistrar.OBJECT_NAME);
                // the agent registers the MBean from a thread of its own
                for (int i = 0; i < 100 && !connection.isRegistered(name); i++) {
                    Thread.sleep(100);
                }
                assertTrue(connection.isRegistered(name));
                connection.invoke(name, "triggerHeapDump", new Object[0], new String[0]);
            }
        } finally {
            // Destroyed even on failure so the JVM doesn't outlive the test. The dump is checked
            // only after invoke has returned.
            process.destroy();
        }
        File[] dumps = dir.toFile().listFiles((d, n) -> n.startsWith("jdm") && n.endsWith(".hprof"));
        assertEquals(1, dumps.length);
        assertEquals("JAVA PROFILE", ProfiledJvm.header(dumps[0]));
    }
}
