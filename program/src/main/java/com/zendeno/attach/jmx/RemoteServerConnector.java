package com.zendeno.attach.jmx;

import com.install4j.api.context.UserCanceledException;
import com.zendeno.attach.StatusOutput;

import java.io.IOException;
import java.util.HashMap;

import javax.management.NotificationListener;
import javax.management.remote.JMXServiceURL;

/**
 * Connects to the JMX connector server that a JVM runs at host:port (its RMI registry, under the name jmxrmi).
 */
public class RemoteServerConnector extends JmxConnection {
    public RemoteServerConnector(String host, int port, ConnectionParameters ps, NotificationListener notificationListener, StatusOutput console) throws IOException, UserCanceledException {
        super(ps, notificationListener);
        console.showMessage("Connecting to " + host + ":" + port + " ...");
        // A fresh mutable map, since connect puts the credentials into it on a retry.
        connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi"), new HashMap<String, Object>());
    }
}
