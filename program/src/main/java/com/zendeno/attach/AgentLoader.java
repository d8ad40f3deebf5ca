/*
 * Loads a Java or native agent into an attached VM and returns the agent's properties. main is the
 * helper-process entry point: given a pid, an agent type name, an agent file and options, it
 * prints each property as key=value and exits with 0, or prints the stack trace and exits with 1.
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
    public static Properties loadAgent(VirtualMachine vm, AgentType type, String agentFilePath, String options)
            throws AgentInitializationException, IOException, AgentLoadException {
        File agentFile = new File(agentFilePath);
        if (!agentFile.exists())
            throw new AgentLoadException("Agent file " + agentFilePath + " not found");
        // Once the file is known to exist, its canonical path turns a relative path into one the
        // target VM can resolve on its own.
        agentFilePath = agentFile.getCanonicalPath();
        switch (type) {
        case JAVA:
            vm.loadAgent(agentFilePath, options);
            break;
        case NATIVE:
            vm.loadAgentPath(agentFilePath, options);
            break;
        default:
            throw new RuntimeException(type.toString());
        }
        // The properties are read before detaching, because they come over the same attach
        // connection.
        Properties properties = vm.getAgentProperties();
        vm.detach();
        return properties;
    }

    public static void main(String[] args) {
        try {
            for (Map.Entry<Object, Object> entry : loadAgent(VirtualMachine.attach(args[0]), AgentType.fromName(args[1]),
                    args[2], args[3]).entrySet())
                System.out.println(entry.getKey() + "=" + entry.getValue());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
