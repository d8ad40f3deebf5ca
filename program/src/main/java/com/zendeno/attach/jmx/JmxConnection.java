package com.zendeno.attach.jmx;

import com.install4j.api.context.UserCanceledException;

import java.io.IOException;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A connection to an MBean server through a JMX connector. A server that requires authorization is asked again
 * with the credentials from the connection parameters, until it accepts them or the user cancels. The notification
 * listener hears when the connection is closed or notifications are lost.
 */
public abstract class JmxConnection implements JmxConnector {
    private final ConnectionParameters parameters;
    private final NotificationListener notificationListener;
    private JMXConnector connector;
    private MBeanServerConnection connection;

    protected JmxConnection(ConnectionParameters parameters, NotificationListener notificationListener) {
        this.parameters = parameters;
        this.notificationListener = notificationListener;
    }

    protected void connect(JMXServiceURL url, Map<String, Object> environment) throws IOException, UserCanceledException {
        // Each refusal by SecurityException asks for credentials again, and the loop tries again
        // with them.
        while (connector == null) {
            try {
                connector = JMXConnectorFactory.connect(url, environment);
            } catch (SecurityException e) {
                // Null credentials end the loop with UserCanceledException; an IOException leaves
                // connect at once.
                Credentials credentials = parameters.getCredentials();
                if (credentials == null) {
                    throw new UserCanceledException();
                }
                // Puts the credentials into the caller's map, where they stay for the next try and
                // afterwards.
                environment.put(JMXConnector.CREDENTIALS, new String[] {credentials.getUserName(), credentials.getPassword()});
            }
        }
        // The listener is added before the connection is stored, so it hears a close from then on.
        connector.addConnectionNotificationListener(notificationListener, null, null);
        connection = connector.getMBeanServerConnection();
    }

    @Override
    public MBeanServerConnection getConnection() {
        // Null until connect succeeds.
        return connection;
    }

    @Override
    public void close() {
        try {
            connector.close();
        } catch (IOException ignored) {
            // the connection is gone already
        }
    }
}
