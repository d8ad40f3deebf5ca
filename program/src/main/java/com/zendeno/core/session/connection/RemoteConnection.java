package com.zendeno.core.session.connection;

import com.zendeno.agent.io.Transferable;
import com.zendeno.core.comm.event.LoadInfoHandler;
import com.zendeno.core.comm.params.ConnectionParameters;
import com.zendeno.core.connection.SshConnection;
import com.zendeno.core.session.Command;
import com.zendeno.core.snapshot.LoadInfo;

import java.io.File;
import java.io.IOException;

import javax.net.SocketFactory;

/**
 * A connection to the agent of a JVM on another host (or this one) that listens on a port: a
 * session of an {@link SshConnection} without a tunnel. The constructor returns once the agent has
 * set up the session.
 */
public class RemoteConnection extends ProfilingConnection {
    /**
     * @param timeout the seconds that connecting is tried for
     * @param loadInfoHandler what answers the agent's load info
     * @throws IOException if the session could not be set up, with the event that ended it
     */
    public RemoteConnection(String host, int port, int timeout, LoadInfoHandler loadInfoHandler) throws IOException {
        // A new listener for each connection; it is shared with the session and awaited in the
        // private constructor.
        this(host, port, timeout, loadInfoHandler, new Events());
    }

    private RemoteConnection(String host, int port, int timeout, LoadInfoHandler loadInfoHandler, Events events)
        throws IOException {
        // Plain sockets from the default factory, with no tunnel.
        super(new SshConnection(host, port, timeout, loadInfoHandler, events, false, SocketFactory.getDefault(), null));
        // The listener keeps the first deciding event, so one that arrives before await is called
        // is not lost.
        getSession().start();
        try {
            events.await();
        } catch (IOException e) {
            // The session is aborted before the exception is rethrown. The caller never gets this
            // object, so nothing else could stop the session.
            getSession().abort();
            throw e;
        }
    }

    /**
     * A handler that answers the agent with a configuration of its own: no session settings, in the
     * given minor version of the configuration format, with the location of the agent's jar on the
     * agent's host; the agent's triggers stay off.
     */
    public static LoadInfoHandler createHandler(final int configMinorVersion, final File remoteJarLocation) {
        return new LoadInfoHandler() {
            @Override
            public ConnectionParameters handleLoadInfo(LoadInfo loadInfo) {
                // Version 3 with the jar /opt/a.jar gives <config minorVersion="3"
                // agentJar="/opt/a.jar"><sessions><session id="0"/></sessions></config>; without a
                // jar the agentJar attribute is left out.
                String config = "<config minorVersion=\"" + configMinorVersion + "\""
                    + (remoteJarLocation == null ? "" : " agentJar=\"" + escape(remoteJarLocation.getPath()) + "\"")
                    + "><sessions><session id=\"0\"/></sessions></config>";
                return new ConnectionParameters(config, false);
            }
        };
    }

    private static String escape(String text) {
        // The ampersand is replaced first, so the ampersands of &quot; and &lt; are not escaped
        // again: a&"b becomes a&amp;&quot;b.
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /**
     * Sends a command to the agent.
     * @return the request id
     */
    public int sendCommand(Command command, Transferable arguments) throws IOException {
        return getSession().sendCommand(command, arguments);
    }
}
