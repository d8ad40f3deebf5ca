package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.ProbeThreadManager;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.scripts.RequestResolverScript;
import com.zendeno.agent.util.collections.CallStack;
import com.zendeno.agent.util.collections.CallStackImpl;
import com.zendeno.api.agent.probe.InterceptorContext;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the probes that record the requests a JVM serves and track calls across JVMs: a calling
 * JVM announces the calling method in a request header, and the request is then entered under that
 * method in the call tree while tracking is on. The intercepted call's receiver and first argument
 * go to {@link #onEnter}, its end to {@link #onExit}; the per-thread {@link RequestState} holds
 * what a request needs between the two.
 */
public abstract class WebServiceTracker extends BaseProbe {
    protected static final Object[] OBJECTS_NO_PARAMETERS = new Object[0];
    /**
     * The component type under which the calls that a JVM makes to or receives from another JVM are
     * entered into the call tree.
     */
    protected static final int REMOTE_CALL = 4;

    /**
     * The argument of the header accessor: the name of the tracking header.
     */
    protected final Object[] headerArgs;
    /**
     * Receiver classes whose requests are not recorded.
     */
    protected final Set<String> ignoredClassNames = new HashSet<String>();

    /**
     * Switched by one thread and read by request threads; volatile makes the change visible
     * without locking.
     */
    private volatile boolean tracking;
    /**
     * Each thread's state is made on first use through createState, so a subclass can supply its
     * own kind; it is reused across requests after reset.
     */
    private final ThreadLocal<RequestState> states = new ThreadLocal<RequestState>() {
        protected RequestState initialValue() {
            return createState();
        }
    };

    /**
     * @param headerName the request header that carries the calling method, null for none
     */
    protected WebServiceTracker(String headerName) {
        // Built once rather than per request; holds null when there is no header.
        headerArgs = new Object[]{headerName};
    }

    protected WebServiceTracker() {
        this(null);
    }

    /**
     * Switches the tracking of calls across JVMs on or off.
     */
    public void tracking(boolean enabled) {
        tracking = enabled;
    }

    public boolean isTracking() {
        return tracking;
    }

    /**
     * Request probes are configured by their URL settings.
     */
    @Override
    public ProbeConfiguration createConfiguration() {
        return new ServletConfiguration();
    }

    protected RequestState createState() {
        return new RequestState();
    }

    protected RequestState currentState() {
        return states.get();
    }

    /**
     * "Interface.method" for the method that a remote call invokes, the first {@link Method} among
     * the arguments of the intercepted call; null if there is none.
     */
    protected static String describeCall(Object[] parameters) {
        // Null parameters, or no Method among them, give null.
        if (parameters != null) {
            for (Object parameter : parameters) {
                if (parameter instanceof Method) {
                    Method method = (Method)parameter;
                    // getSimpleName drops the package: a Method place of a.b.OrderService gives
                    // "OrderService.place".
                    return method.getDeclaringClass().getSimpleName() + "." + method.getName();
                }
            }
        }
        return null;
    }

    /**
     * Starts a call to another JVM, unless the thread is in one already: while tracking is on, the
     * call is entered into the call tree under its description, and while the probe is recorded it
     * becomes a payload.
     */
    protected void enterCall(String description) {
        RequestState s = currentState();
        // The depth rises even for a skipped call, so each exitCall has a matching increment. An
        // outer call goes 0 to 1 and is recorded; one nested in it goes 1 to 2 and is not.
        if (s.depth++ > 0 || description == null) {
            return;
        }
        // Tracking and recording are independent; a call may be entered, recorded, both or
        // neither.
        if (isTracking()) {
            // Stays 0 when not tracking; exitCall takes 0 as nothing entered.
            s.interceptionId = s.threadManager.enterInterceptionMethod(description, REMOTE_CALL);
        }
        if (contextImpl != null && contextImpl.isRecording()) {
            s.node = new RequestNode(description);
            ProbeHandler.fillTimingAndId(contextImpl, s.node);
            contextImpl.bindNode(s.threadManager, s.node);
        }
    }

    /**
     * Ends the call that {@link #enterCall} started and records its event: type 0, or type 1 with
     * the exception if the call failed.
     */
    protected void exitCall(Throwable t) {
        RequestState s = currentState();
        // An exit with no open call leaves the depth at 0; only the exit that brings it from 1 to
        // 0 ends the call.
        if (s.depth == 0 || --s.depth > 0) {
            return;
        }
        // reset runs even if ending the interception or the recording throws, so the thread's next
        // call starts at depth 0.
        try {
            if (s.interceptionId != 0) {
                s.threadManager.exitInterceptionMethod(s.interceptionId, t);
            }
            // A node exists only if contextImpl was set and recording at entry, so contextImpl is
            // not checked again.
            if (s.node != null) {
                // The duration is fixed before the event is built from the node.
                s.node.calculateTime(contextImpl);
                contextImpl.unbindNode(s.node);
                ProbeEvent event = contextImpl.buildEvent(s.threadManager, s.node, t == null ? 0 : 1, t);
                contextImpl.addEvent(event);
            }
        } finally {
            s.reset();
        }
    }

    /**
     * Whether request names are resolved by scripts.
     */
    protected boolean isResolvingEnabled() {
        // Off unless a subclass overrides it.
        return false;
    }

    /**
     * Whether the request is recorded when it completes later, on another thread.
     */
    protected boolean isDeferred() {
        return false;
    }

    protected void onEnter(Object object, Object argument) {
    }

    /**
     * @param t the exception that ended the call, null for a normal return
     */
    protected void onExit(Throwable t) {
    }

    protected void handleThrowable(Throwable t) {
        ProbeHandler.handleThrowable(t);
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        onEnter(object, parameters != null && parameters.length > 0 ? parameters[0] : null);
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        onExit(null);
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        onExit(exception);
    }

    /**
     * The state of the request that the thread serves.
     */
    public static class RequestState {
        /**
         * Taken once, when the thread first creates its state, and kept for that thread.
         */
        public final ProbeThreadManager threadManager = ZendeNoThreadManager.getZendeNoThreadManager();
        public final CallStack callStack = new CallStackImpl();
        public ClassMethods classMethods;
        public String[] resolverNames;
        public RequestResolverScript[] resolvers;
        public int depth;
        public int errorDepth;
        public boolean skipped;
        public String description;
        public RequestNode node;
        public long javaScriptId;
        public long interceptionId;
        public int statusCode;
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Clears what belongs to one request; the accessors and resolvers stay.
         */
        public void reset() {
            depth = 0;
            skipped = false;
            description = null;
            node = null;
            javaScriptId = 0;
            interceptionId = 0;
            statusCode = 0;
            // The stack is reused across requests, so every frame of the last one is popped.
            while (!callStack.isEmpty()) {
                callStack.pop(0);
            }
        }
    }

    /**
     * The accessors of a request class, found by reflection because the servlet API is the
     * application's: the request path, a header, the query string and the servlet path.
     */
    public static class ClassMethods {
        public final Class owner;
        public final Method pathMethod;
        public final Method headerMethod;
        public final Method queryMethod;
        public final Method nameMethod;

        public ClassMethods(Class owner) {
            this.owner = owner;
            pathMethod = find(owner, "getRequestURI");
            headerMethod = find(owner, "getHeader", String.class);
            queryMethod = find(owner, "getQueryString");
            nameMethod = find(owner, "getServletPath");
        }

        private static Method find(Class c, String name, Class... parameterTypes) {
            try {
                // getMethod finds public methods only, inherited ones included, so servlet API
                // methods resolve through the implementing class.
                Method method = c.getMethod(name, parameterTypes);
                // The request class may be non-public; without this, invoking its public methods
                // reflectively can fail with IllegalAccessException.
                method.setAccessible(true);
                return method;
            } catch (Throwable t) {
                return null;
            }
        }

        public boolean isValid() {
            return pathMethod != null && headerMethod != null && queryMethod != null && nameMethod != null;
        }
    }

    /**
     * The payload of a request.
     */
    public static class RequestNode extends BasePayloadInfo {

        public RequestNode(String description) {
            super(0, description);
        }

        public void setDescription(ProbeContext2 context, String description) {
            setDescription(description);
        }

        public void calculateTime(ProbeContext2 context) {
            calculateDuration();
        }
    }
}
