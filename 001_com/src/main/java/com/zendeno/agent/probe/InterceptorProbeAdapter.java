package com.zendeno.agent.probe;

import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.InterceptorProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * An {@link InterceptorProbe} that ignores all calls; subclasses override the callbacks that they
 * need.
 */
public abstract class InterceptorProbeAdapter implements InterceptorProbe {

    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
    }

    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
    }

    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
    }

    /**
     * An interceptor without metadata records nothing of its own.
     */
    public ProbeMetaData getMetaData() {
        return null;
    }

    public InterceptionMethod[] getInterceptionMethods() {
        return null;
    }
}
