/*
 * Loads a Java or native agent into a running JVM and returns the agent properties that JVM
 * reports. loadAgent checks that the agent file exists, hands its canonical path to the attach
 * API, reads the properties and then detaches the given connection. main is a child-process entry
 * point: it attaches to the id in args[0], prints each property as a key=value line on standard
 * output and exits with 0, or prints the stack trace and exits with 1.
 */
package com.zendeno.attach;

import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.VirtualMachine;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class AgentLoader {
    public static Properties loadAgent(VirtualMachine vm, AgentType agentType, String agentPath, String agentOptions)
            throws AgentInitializationException, IOException, AgentLoadException {
        File agentFile = new File(agentPath);
        if (!agentFile.exists()) {
            throw new AgentLoadException("Agent file " + agentPath + " not found");
        }
        String canonicalAgentFile = agentFile.getCanonicalPath();
        switch (agentType) {
            case JAVA:
                vm.loadAgent(canonicalAgentFile, agentOptions);
                break;
            case NATIVE:
                vm.loadAgentPath(canonicalAgentFile, agentOptions);
                break;
            default:
                throw new RuntimeException(agentType.toString());
        }
        // The properties are read before detach because the attach connection can no longer be
        // used once it is detached.
        Properties agentProperties = vm.getAgentProperties();
        vm.detach();
        return agentProperties;
    }

    public static void main(String[] args) {
        try {
            // args[1] must be an AgentType description such as "Java agent", which is the form
            // JvmInfo.loadAgentInChild passes.
            Properties props = loadAgent(VirtualMachine.attach(args[0]), AgentType.fromDescription(args[1]), args[2], args[3]);
            for (Map.Entry<Object, Object> e : props.entrySet()) System.out.println(e.getKey() + "=" + e.getValue());
            System.exit(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }
}
