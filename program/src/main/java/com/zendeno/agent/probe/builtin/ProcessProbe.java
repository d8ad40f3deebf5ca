package com.zendeno.agent.probe.builtin;

import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

import java.util.List;

/**
 * The built-in probe for processes: the processes that the JVM starts, by their command line.
 */
public class ProcessProbe extends AverageDurationProbe {

    @Override
    public ProbeMetaData getMetaData() {
        return timedMetaData("Processes", "Start");
    }

    /**
     * Runtime.exec starts its processes through a process builder as well.
     */
    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        return methods(CLASS_METHOD, "java/lang/ProcessBuilder", "start");
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // command() holds the program and its arguments, joined unquoted: [sh, -c, ls -l] reads
        // "sh -c ls -l".
        enter(0, String.join(" ", (List<String>)call(object, "command")));
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        exit(null);
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        // A start that throws, such as for a missing program, still ends its timing.
        exit(null);
    }
}
