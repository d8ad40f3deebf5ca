package com.zendeno.agent.probe.target;

import com.zendeno.agent.ProbeCallee;
import com.zendeno.agent.probe.interception.Interception;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.InterceptorProbe;

/**
 * Passes the calls of the intercepted methods on to an {@link InterceptorProbe}.
 */
public class InterceptorInstrumentationTarget extends Interception implements InterceptorContext {
    private final InterceptorProbe probe;

    public InterceptorInstrumentationTarget(InterceptorProbe probe, int id) {
        super(id);
        this.probe = probe;
    }

    public InterceptorProbe getProbe() {
        return probe;
    }

    /**
     * The context that the probe is called with.
     */
    protected InterceptorContext getContext() {
        // Protected so a subclass can hand the probe a different context; all three intercept
        // calls go through it.
        return this;
    }

    public boolean isRecording() {
        // Delegates to ProbeCallee on every call; nothing is cached here.
        return ProbeCallee.isProbeRecording();
    }

    public InterceptionMethod[] getInterceptionMethods() {
        // Read from the probe on each call, not stored.
        return probe.getInterceptionMethods();
    }

    public void interceptEnter(Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // Passes the arguments through unchanged, with getContext() in front.
        probe.interceptionEnter(getContext(), object, declaringClass, declaringClassName, methodName, methodSignature, parameters);
    }

    public void interceptExit(Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        probe.interceptionExit(getContext(), declaringClass, declaringClassName, methodName, methodSignature, returnValue);
    }

    public void interceptExceptionExit(Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        probe.interceptionExceptionExit(getContext(), declaringClass, declaringClassName, methodName, methodSignature, exception);
    }
}
