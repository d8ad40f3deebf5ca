package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for web service calls: each call of a service endpoint interface through the
 * JAX-WS client proxy becomes a payload and an event ("Interface.method"), and is entered into the
 * call tree while web service calls are tracked.
 */
public class ExecutorTracker extends WebServiceTracker {

    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create("Web Services").payload(true).events(true);
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // SEIStub.invoke gets the called interface method among its arguments, which describeCall
        // picks out.
        return methods(CLASS_METHOD, "com/sun/xml/ws/client/sei/SEIStub", "invoke");
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // With no Method among the arguments the description is null; enterCall still raises the
        // depth, so onExit stays balanced.
        enterCall(describeCall(parameters));
    }

    @Override
    protected void onExit(Throwable t) {
        exitCall(t);
    }
}
