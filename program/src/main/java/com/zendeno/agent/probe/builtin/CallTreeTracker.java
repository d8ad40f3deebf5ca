package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for RMI calls: each call of a remote interface through its proxy becomes a
 * payload and an event ("Interface.method"), and is entered into the call tree while RMI calls are
 * tracked.
 */
public class CallTreeTracker extends WebServiceTracker {

    @Override
    public ProbeMetaData getMetaData() {
        // Unlike the timed and operation probes, this one declares no telemetry.
        return ProbeMetaData.create("RMI").payload(true).events(true);
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // Two JDK RMI entry points are intercepted: the proxy's invocation handler and
        // UnicastRef.invoke.
        return join(methods(CLASS_METHOD, "java/rmi/server/RemoteObjectInvocationHandler", "invoke"),
                methods(CLASS_METHOD, "sun/rmi/server/UnicastRef", "invoke"));
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // The description comes from the parameters only; the receiver object is not used.
        enterCall(describeCall(parameters));
    }

    @Override
    protected void onExit(Throwable t) {
        exitCall(t);
    }
}
