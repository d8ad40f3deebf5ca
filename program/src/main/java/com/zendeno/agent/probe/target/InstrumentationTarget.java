package com.zendeno.agent.probe.target;

/**
 * Receives the calls of instrumented methods: entry, exit and exceptional exit.
 */
public interface InstrumentationTarget {
    void interceptEnter(Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters);

    /**
     * Exits carry no receiver or parameters, only the return value or the throwable.
     */
    void interceptExit(Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue);

    void interceptExceptionExit(Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception);
}
