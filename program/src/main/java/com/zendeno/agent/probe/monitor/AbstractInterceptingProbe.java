package com.zendeno.agent.probe.monitor;

import com.zendeno.agent.probe.builtin.WebServiceTracker;
import com.zendeno.agent.scripts.RequestResolverScript;
import com.zendeno.agent.util.collections.CallStack;

import java.lang.reflect.Method;

/**
 * The request probe base ({@link WebServiceTracker}) under the names that this package's probes
 * use: the thread's request state, the reflective accessors of the request class, and the request
 * record.
 */
public abstract class AbstractInterceptingProbe extends WebServiceTracker {
    /**
     * The name of the tracking header, the argument of the attribute accessor.
     */
    protected final String attributeName;

    /**
     * The same header name goes to the base and is also kept here for this package's probes.
     */
    protected AbstractInterceptingProbe(String attributeName) {
        super(attributeName);
        this.attributeName = attributeName;
    }

    /**
     * Whether request names are resolved by scripts.
     */
    protected boolean isStateful() {
        return false;
    }

    /**
     * Whether the request is recorded when it completes later, on another thread.
     */
    protected boolean isSuspendable() {
        return false;
    }

    @Override
    protected boolean isResolvingEnabled() {
        // Resolving follows isStateful, so it is off unless a subclass overrides isStateful.
        return isStateful();
    }

    @Override
    protected boolean isDeferred() {
        // Deferral follows isSuspendable, which is also off unless overridden.
        return isSuspendable();
    }

    @Override
    protected RequestState createState() {
        // Must create this package's RequestState, because currentState casts the base's state to
        // it.
        return new RequestState();
    }

    @Override
    protected RequestState currentState() {
        return (RequestState)super.currentState();
    }

    public static class RequestState extends WebServiceTracker.RequestState {
        public ReflectionAccessors accessors;
        /**
         * Another name for the base's call stack; it is the same object.
         */
        public final CallStack pending = callStack;
        public String[] scriptNames;
        public RequestResolverScript[] scripts;
        public int exceptionDepth;
        public boolean ignored;
        public String fullDescription;
        public RequestRecord record;
        public long javaScriptMethodId;
        public int status;

        public int type() {
            return getType();
        }

        @Override
        public void reset() {
            // Only these per-request fields are cleared here. Accessors, scriptNames, scripts and
            // exceptionDepth keep their values across resets.
            super.reset();
            ignored = false;
            fullDescription = null;
            record = null;
            javaScriptMethodId = 0;
            status = 0;
        }
    }

    /**
     * The accessors of a request class: the request path (name), a header (attribute), the query
     * string (parameters) and the servlet path (type name).
     */
    public static class ReflectionAccessors {
        public final Class targetClass;
        public final Method nameMethod;
        public final Method attributeMethod;
        public final Method parametersMethod;
        public final Method typeNameMethod;

        public ReflectionAccessors(Class targetClass) {
            // The ClassMethods names map as follows: path to name, header to attribute, query to
            // parameters, and name to type name.
            ClassMethods methods = new ClassMethods(targetClass);
            this.targetClass = targetClass;
            nameMethod = methods.pathMethod;
            attributeMethod = methods.headerMethod;
            parametersMethod = methods.queryMethod;
            typeNameMethod = methods.nameMethod;
        }

        public boolean isValid() {
            // All four accessors are needed; a class that lacks any one of them is not valid.
            return nameMethod != null && attributeMethod != null && parametersMethod != null && typeNameMethod != null;
        }
    }

    public static class RequestRecord extends RequestNode {

        public RequestRecord(String description) {
            super(description);
        }
    }
}
