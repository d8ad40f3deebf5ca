/*
 * Opens a JMX connection to a local JVM. When no connector address is known yet, it first asks the
 * process to start its management agent, then connects to the resulting address through the
 * JmxConnection superclass.
 */
package com.zendeno.attach.jmx;

import com.install4j.api.context.UserCanceledException;
import com.zendeno.attach.JvmProcess;
import com.zendeno.attach.StatusOutput;
import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;

import java.io.IOException;
import java.util.HashMap;

import javax.management.NotificationListener;
import javax.management.remote.JMXServiceURL;

public class JmxAgentConnection extends JmxConnection {
    public JmxAgentConnection(JvmProcess vm, ConnectionParameters ps, NotificationListener notificationListener, StatusOutput console) throws IOException, UserCanceledException {
        super(ps , notificationListener);

        // Any attach failure, or an agent that still exposes no address, surfaces as IOException,
        // so callers handle a single failure type.
        if (vm.getJmxAddress() == null) {
            console.showMessage("Starting JMX management agent ...");
            try {
                vm.loadJmxAddress();
                if (vm.getJmxAddress() == null)
                    throw new IOException("Could not find connector address");
            } catch (AttachNotSupportedException e) {
                throw new IOException(e);
            } catch (AgentLoadException e) {
                throw new IOException(e);
            } catch (AgentInitializationException e) {
                throw new IOException(e);
            }
        }
        // Connects with an empty environment map, so no credentials or other connector settings
        // are passed.
        connect(new JMXServiceURL(vm.getJmxAddress()), new HashMap<String, Object>());
    }
}
