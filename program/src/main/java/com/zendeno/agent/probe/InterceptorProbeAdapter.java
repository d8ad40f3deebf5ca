package com.zendeno.agent.probe;

import com.zendeno.agent.util.InterceptionMethodBuilder;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.InterceptorProbe;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * An {@link InterceptorProbe} that ignores all calls; subclasses override the callbacks that they
 * need.
 */
public abstract class InterceptorProbeAdapter implements InterceptorProbe {
    /**
     * Instrumentation flags, as the concurrency probe uses them: a method of the named type and of
     * every class that extends or implements it.
     */
    protected static final int SUBTYPE_METHOD = 24848;
    /** Instrumentation flags: a method of the named class only. */
    protected static final int CLASS_METHOD = 16384;

    /**
     * Interception methods of one class, each with all its signatures.
     */
    protected static InterceptionMethod[] methods(int flags, String className, String... methodNames) {
        InterceptionMethod[] methods = new InterceptionMethod[methodNames.length];
        for (int i = 0; i < methodNames.length; i++) {
            // The null signature selects all signatures of the method.
            methods[i] = new InterceptionMethodBuilder(className, methodNames[i], null, flags);
        }
        return methods;
    }

    /**
     * The interception methods of several lists in one.
     */
    protected static InterceptionMethod[] join(InterceptionMethod[]... lists) {
        java.util.List<InterceptionMethod> all = new java.util.ArrayList<InterceptionMethod>();
        for (InterceptionMethod[] list : lists) {
            all.addAll(java.util.Arrays.asList(list));
        }
        return all.toArray(new InterceptionMethod[all.size()]);
    }

    /**
     * The result of a public method without parameters of the object, null if the object has no
     * such method or the call fails.
     */
    protected static Object call(Object object, String methodName) {
        try {
            // getMethod finds public methods only, inherited ones included.
            java.lang.reflect.Method method = object.getClass().getMethod(methodName);
            try {
                // Lets a public method of a non-public class be invoked; if access is refused the
                // call is still tried.
                method.setAccessible(true);
            } catch (RuntimeException ignored) {
            }
            return method.invoke(object);
        } catch (Throwable t) {
            return null;
        }
    }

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
        // Subclasses that intercept methods override this.
        return null;
    }
}
