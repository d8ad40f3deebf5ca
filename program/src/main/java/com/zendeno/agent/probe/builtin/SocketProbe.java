package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for sockets: the connections that sockets open and that server sockets accept,
 * by the remote address.
 */
public class SocketProbe extends AverageDurationProbe {
    /**
     * CONNECT and ACCEPT index the names given to timedMetaData, in that order.
     */
    private static final int CONNECT = 0;
    private static final int ACCEPT = 1;

    @Override
    public ProbeMetaData getMetaData() {
        return timedMetaData("Sockets", "Connect", "Accept");
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        return join(methods(SUBTYPE_METHOD, "java/net/Socket", "connect"), methods(SUBTYPE_METHOD, "java/net/ServerSocket", "accept"));
    }

    /**
     * An accepted connection is described when its socket is returned.
     */
    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        if (methodName.equals("accept")) {
            enter(ACCEPT, null);
        } else {
            // The first argument of connect is the target SocketAddress, so the name reads
            // "Connect" plus that address.
            enter(CONNECT, "Connect " + parameters[0]);
        }
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        // returnValue is the accepted Socket; its remote address completes the name.
        exit(methodName.equals("accept") ? "Accept " + call(returnValue, "getRemoteSocketAddress") : null);
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        // A failed accept has no socket to describe, so the name is just "Accept".
        exit(methodName.equals("accept") ? "Accept" : null);
    }
}
