package com.zendeno.core.session.connection;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.model.MethodInfo;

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
        final MethodInfo method = id == null ? null : session.getMethodRegistry().getMethods().get(id);
        if (method == null) {
            return null;
        }
        return new Descriptor() {
            @Override
            public String getDescription() {
                return method.getClassName() + "." + method.getMethodName()
                    + SignatureParser.getVerboseArguments(method.getMethodSignature());
            }
        };
    }

    public Descriptor lookupDescriptor(Long id) {
        return getDescriptor(id);
    }
}
