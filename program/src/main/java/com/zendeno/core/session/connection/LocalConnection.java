package com.zendeno.core.session.connection;

import com.zendeno.core.connection.OfflineConnection;

import java.io.IOException;

/**
 * A connection to the agent in this JVM, through the listener that the agent starts on a local
 * port for it.
 */
public class LocalConnection extends ProfilingConnection {
    public LocalConnection() throws IOException {
        // The same listener is handed to the connection and awaited, so the private constructor
        // takes it.
        this(new Events());
    }

    private LocalConnection(Events events) throws IOException {
        super(new OfflineConnection(events));
        getSession().start();
        // Blocks until the connection is established; throws IOException if it fails or the wait
        // is interrupted.
        events.await();
    }
}
