package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for JNDI: the names that naming contexts look up.
 */
public class JndiProbe extends AverageDurationProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return timedMetaData("JNDI", "Lookup");
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        return methods(SUBTYPE_METHOD, "javax/naming/Context", "lookup", "lookupLink");
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // The name is a String or a Name; String.valueOf describes either and turns a null into
        // "null". Both lookup and lookupLink fall under Lookup, index 0.
        enter(0, String.valueOf(parameters[0]));
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        exit(null);
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        // A failed lookup, such as one throwing NameNotFoundException, still ends its timing.
        exit(null);
    }
}
