package com.zendeno.agent.callee;

import com.zendeno.agent.InterceptionCallee;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.ProbeRegistry;
import com.zendeno.agent.probe.interception.BaseInterception;

/**
 * The class that instrumented methods call for their interception, with the interception's ID.
 * Calls are passed on only while interception recording is on; a failing interception never
 * reaches the instrumented method.
 */
public class Callee {

    private Callee() {
    }

    /**
     * Called from instrumented code. Any Throwable of the interception is caught here, so the
     * instrumented method runs on as if it were not intercepted.
     */
    public static void __ejt_enter(int id, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        BaseInterception interception = find(id);
        if (interception != null) {
            try {
                interception.interceptEnter(object, declaringClass, declaringClassName, methodName, methodSignature, parameters);
            } catch (Throwable t) {
                ProbeHandler.handleThrowable(t);
            }
        }
    }

    /**
     * Same guard as __ejt_enter: a failure on exit never replaces the method's return value.
     */
    public static void __ejt_exit(int id, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        BaseInterception interception = find(id);
        if (interception != null) {
            try {
                interception.interceptExit(declaringClass, declaringClassName, methodName, methodSignature, returnValue);
            } catch (Throwable t) {
                ProbeHandler.handleThrowable(t);
            }
        }
    }

    /**
     * The method's own exception is passed in and not rethrown here; a failure of the interception
     * is caught so that it cannot replace that exception.
     */
    public static void __ejt_exceptionExit(int id, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        BaseInterception interception = find(id);
        if (interception != null) {
            try {
                interception.interceptExceptionExit(declaringClass, declaringClassName, methodName, methodSignature, exception);
            } catch (Throwable t) {
                ProbeHandler.handleThrowable(t);
            }
        }
    }

    private static BaseInterception find(int id) {
        // The flag is checked on every call, so switching recording off stops all interceptions at
        // once without changing the instrumented code.
        return InterceptionCallee.isInterceptionRecording() ? ProbeRegistry.lookupInterception(id) : null;
    }
}
