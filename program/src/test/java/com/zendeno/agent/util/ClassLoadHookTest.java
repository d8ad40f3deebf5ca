package com.zendeno.agent.util;

import com.sun.tools.attach.VirtualMachine;
import com.zendeno.agent.mbean.MBeanRegistrar;
import com.zendeno.attach.TargetJvm;
import org.junit.jupiter.api.Test;

import javax.management.MBeanServer;
import javax.management.MBeanServerBuilder;
import javax.management.MBeanServerDelegate;
import javax.management.ObjectName;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * An application that installs its own MBean server builder at the start of its main, profiled from its start and
 * attached to: its builder makes the platform MBean server, on which the agent registers the RemoteController MBean.
 */
class ClassLoadHookTest {

    /**
     * Its main sets it as the builder, prints "started", waits the milliseconds of its argument and makes the platform
     * MBean server.
     */
    public static class OwnBuilder extends MBeanServerBuilder {
        static volatile boolean used;

        @Override
        public MBeanServer newMBeanServer(String domain, MBeanServer outer, MBeanServerDelegate delegate) {
            used = true;
            return super.newMBeanServer(domain, outer, delegate);
        }

        public static void main(String[] args) throws Exception {
            // Set before the platform server exists, because the builder is taken when that server
            // is first made. If the agent had made it earlier, used would stay false.
            System.setProperty("javax.management.builder.initial", OwnBuilder.class.getName());
            System.out.println("started");
            // The delay gives an attach the chance to happen before the server exists. It is 0
            // when the agent loads at start.
            Thread.sleep(Long.parseLong(args[0]));
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBeanRegistrar.OBJECT_NAME);
            // Registration may come after the server is made. This waits up to 100 × 100 ms = 10
            // s.
            for (int i = 0; i < 100 && !server.isRegistered(name); i++) {
                Thread.sleep(100);
            }
            System.out.println("own builder " + used + ", registered " + server.isRegistered(name));
        }
    }

    @Test
    void agentFromTheStartLeavesTheServerToTheApplication() throws Exception {
        TargetJvm.Result result = TargetJvm.run(Collections.singletonList(TargetJvm.agentPath("port=0")), "",
                OwnBuilder.class, "0");

        // "own builder true" shows that the agent loaded at start left creating the platform
        // server to main.
        assertEquals("started\nown builder true, registered true\n", result.out, result.err);
    }

    @Test
    void attachedAgentRegistersOnTheApplicationBuildersServer() throws Exception {
        Process process = TargetJvm.begin(Collections.emptyList(), OwnBuilder.class, "3000");
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Attaches only after "started", so the builder property is already set when the agent
        // loads.
        assertEquals("started", out.readLine());
        // as jpenable loads it
        VirtualMachine vm = VirtualMachine.attach(String.valueOf(process.pid()));
        vm.loadAgentPath(TargetJvm.agentLibrary().toString(), "port=0");
        vm.detach();

        // The server that main makes after the attach comes from the application's builder and
        // still carries the MBean.
        assertEquals("own builder true, registered true", out.readLine());
    }
}
