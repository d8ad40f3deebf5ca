package com.zendeno.agent.probe.concurrency;

import com.zendeno.agent.probe.builtin.WebServiceTracker;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;

/**
 * Tracks calls of remote EJBs across JVMs: while remote EJB calls are tracked, each call of a remote
 * business interface through the EJB client proxy is entered into the call tree
 * ("Interface.method").
 */
public abstract class EjbTracker extends WebServiceTracker {

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // Every call through the JBoss EJB client proxy passes through this handler's invoke, so
        // one method covers all remote business interfaces.
        return methods(CLASS_METHOD, "org/jboss/ejb/client/EJBInvocationHandler", "invoke");
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // These are the arguments of InvocationHandler.invoke: the proxy, the Method called and
        // its arguments.
        enterCall(describeCall(parameters));
    }

    @Override
    protected void onExit(Throwable t) {
        // Ends the call entered above, passing on the exception if one was thrown.
        exitCall(t);
    }
}
