package com.zendeno.core.session.connection;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.model.MethodInfo;

import java.io.IOException;

/**
 * A connection of the API over a session of the core: the trees that the session computes name
 * methods by id, and the connection describes them.
 */
public abstract class ProfilingConnection implements Connection {
    private final BaseConnection session;

    protected ProfilingConnection(BaseConnection session) {
        this.session = session;
    }

    public BaseConnection getSession() {
        return session;
    }

    /**
     * The method with the given id as class name, method name and parameter types, or null if the
     * session knows no such method.
     */
    public Descriptor getDescriptor(Long id) {
        // A null id gives null without a lookup in the method registry.
        final MethodInfo method = id == null ? null : session.getMethodRegistry().getMethods().get(id);
        if (method == null) {
            return null;
        }
        return new Descriptor() {
            @Override
            public String getDescription() {
                // Built anew on each call: class name, a dot, method name, then the parameter list
                // that SignatureParser makes from the signature.
                return method.getClassName() + "." + method.getMethodName()
                    + SignatureParser.getVerboseArguments(method.getMethodSignature());
            }
        };
    }

    public Descriptor lookupDescriptor(Long id) {
        return getDescriptor(id);
    }

    /**
     * Hears a session connect: {@link #await} returns when it is connected and fails when it could
     * not connect or the connection ended.
     */
    static class Events implements ConnectionListener {
        private ConnectionEvent result;

        @Override
        public synchronized void onEvent(ConnectionEvent event) {
            // These events only report progress and never end the wait; every other type decides
            // it.
            switch (event.getType()) {
                case RETRYING:
                case PARAMETERS_SET:
                case RETRANSFORMATION_INCOMPLETE:
                case BACKGROUND_ERROR:
                case DATA_AVAILABLE:
                case COMMAND_PROCESSED:
                case PROGRESS_INFO:
                    break;
                default:
                    // Only the first deciding event is kept; later ones, such as the connection
                    // ending after it was established, do not replace it.
                    if (result == null) {
                        result = event;
                        // Wakes await, which may already be waiting on this object.
                        notifyAll();
                    }
            }
        }

        synchronized void await() throws IOException {
            try {
                // Loops rather than waiting once, so a spurious wakeup does not end the wait
                // without a result.
                while (result == null) {
                    wait();
                }
            } catch (InterruptedException e) {
                // An interruption becomes an IOException, which callers handle like a failed
                // connection.
                throw new IOException("Interrupted while connecting", e);
            }
            // Only CONNECTION_ESTABLISHED counts as success. The message reads "The connection
            // failed: <type>", with ": <message>" appended when the event carries one.
            if (result.getType() != ConnectionEvent.Type.CONNECTION_ESTABLISHED) {
                throw new IOException("The connection failed: " + result.getType()
                    + (result.getMessage() == null ? "" : ": " + result.getMessage()));
            }
        }
    }
}
