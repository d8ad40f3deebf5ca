package com.zendeno.api.agent.probe;

/**
 * A probe that intercepts methods: the agent calls it on entry, exit and exceptional exit of each
 * of its interception methods.
 */
public interface InterceptorProbe extends Probe {
    /**
     * @param object the receiver, null for static methods
     * @param declaringClass the class of the intercepted method
     */
    void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters);

    /**
     * For a normal return; a call that throws ends in interceptionExceptionExit instead.
     */
    void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue);

    void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception);

    InterceptionMethod[] getInterceptionMethods();
}
