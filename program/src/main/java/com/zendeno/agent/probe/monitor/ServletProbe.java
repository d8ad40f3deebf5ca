/*
 * Times servlet and JSP requests. onEnter classifies the request class and, on the outermost entry
 * of type 1, 2 or 5, reads the name, parameters and interception attribute from the response
 * object through reflective accessors, starts a RequestRecord and opens interception methods whose
 * ids go into the RequestState from currentState(). onExit unwinds that nesting, and at the
 * outermost exit it derives an outcome from any throwable or HTTP status, closes the opened
 * methods and emits an event whose type is that outcome. Static flags set by setConfiguration and
 * setTimingEnabled govern recording for every instance.
 */
package com.zendeno.agent.probe.monitor;

import com.zendeno.agent.SplitDispatcher;
import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.ScriptContexts;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.probe.ClassTypeRegistry;
import com.zendeno.agent.probe.builtin.ServletConfiguration;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.definition.ProbeMode;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.agent.probe.structures.InterceptionSpec;
import com.zendeno.agent.scripts.RequestResolverScript;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.util.collections.CallStack;
import com.zendeno.api.agent.probe.ProbeMetaData;

import java.util.Arrays;

public class ServletProbe extends AbstractInterceptingProbe {
    /**
     * Boolean.getBoolean is true only when the property equals "true", ignoring case; the flag
     * only decides whether failing resolver scripts print their stack traces.
     */
    private static final boolean debugSplitting = Boolean.getBoolean("zendeno.debugSplitting");

    public static class IdNames {
        final int priority;
        final String[] names;

        public IdNames(int priority, String[] names) {
            this.priority = priority;
            this.names = names;
        }
    }

    /**
     * An interception attribute with this prefix is kept as a JavaScript method name; any other
     * value is parsed as an InterceptionSpec.
     */
    private static final String javaScriptPrefix = "J1:";

    /**
     * These flags are static, so each setConfiguration call changes them for all instances at
     * once.
     */
    private static boolean enabled = false;
    private static boolean timingEnabled = false;
    private static boolean includeParameters = false;

    /**
     * The outcome codes become event types, and getMetaData maps them: 0 to Completed, 1 and 2 to
     * Errors, 3 to Not Found, and all four to the average duration; customTypeNames lists names in
     * the same 0 to 3 order.
     */
    private static final int OUTCOME_OK = 0;
    private static final int OUTCOME_ERROR = 1;
    private static final int OUTCOME_EXCEPTION = 2;
    private static final int OUTCOME_NOT_FOUND = 3;

    /**
     * Only splitMode 2 lets resolveRequestName run resolver scripts, and resolverScriptNames is
     * compared by identity with the array cached in the request state to decide when to reload
     * them.
     */
    private int splitMode;
    private String[] resolverScriptNames;

    public ServletProbe() {
        super("X-ejt-ws-cs");
    }

    @Override
    public ProbeMetaData getMetaData() {
        MetaDataImpl metaData = (MetaDataImpl) ProbeMetaData.create("Servlet/JSP").payload(true).events(true).telemetry(true);

        metaData.startTelemetryGroup("Page Impressions", true);
        metaData.addCountTelemetry("Completed", new int[] { OUTCOME_OK }, "pi", true);
        metaData.addCountTelemetry("Errors", new int[] { OUTCOME_ERROR, OUTCOME_EXCEPTION }, "pe", true);
        metaData.addCountTelemetry("Not Found", new int[] { OUTCOME_NOT_FOUND }, "pn", true);
        metaData.startTelemetryGroup("Average Request Duration");
        metaData.addAverageDurationTelemetry("Average Request Duration", new int[] { OUTCOME_OK, OUTCOME_ERROR, OUTCOME_EXCEPTION, OUTCOME_NOT_FOUND }, "rd", true);

        metaData.customTypeNames("Completed", "Error", "Exception", "Not Found");

        return metaData;
    }

    @Override
    protected boolean isStateful() {
        return true;
    }

    @Override
    protected boolean isSuspendable() {
        return false;
    }

    /**
     * Accessors are built from the response's class on the first call and kept only if valid;
     * until then the name, attribute and parameter lookups are skipped.
     */
    @Override
    protected void onEnter(Object request, Object response) {
        RequestState requestState = currentState();
        if (requestState.accessors == null) {
            if (response != null) {
                ReflectionAccessors accessors = new ReflectionAccessors(response.getClass());
                if (accessors.isValid()) {
                    requestState.accessors = accessors;
                }
            }
        }
        // A null request gets type 0, which matches none of the tracked types, so nothing is
        // recorded.
        int type = request == null ? 0 : classifyType(requestState, contextImpl, request.getClass(), response);

        requestState.setType(type);

        if (type == 1 || type == 2 || type == 5) {
            try {
                // depth counts nested entries so that only the outermost one sets up timing.
                // Example: a forward to another servlet goes from depth 1 to 2 and does nothing,
                // its exit returns to 1, and only the outer exit at 0 emits the event.
                requestState.depth++;

                boolean track = isTracking();

                boolean recording = timingEnabled || contextImpl.isRecording();

                if (requestState.depth == 1 && (track || recording)) {
                    Class requestClass = request.getClass();

                    // An ignored class marks the whole request, so onExit emits nothing for it but
                    // still resets the state.
                    if (ignoredClassNames.contains(requestClass.getName())) {
                        requestState.ignored = true;
                    } else {
                        String methodName = null;
                        InterceptionSpec interception = null;
                        String javaScriptName = null;

                        // If an accessor call fails, methodName stays null, so no record is made
                        // and no split name is resolved.
                        try {
                            if (requestState.accessors != null) {
                                methodName = (String) requestState.accessors.nameMethod.invoke(response, OBJECTS_NO_PARAMETERS);
                                String interceptionName = (String) requestState.accessors.attributeMethod.invoke(response, attributeName);
                                if (interceptionName != null) {
                                    if (interceptionName.startsWith(javaScriptPrefix)) {
                                        javaScriptName = interceptionName;
                                    } else {
                                        interception = InterceptionSpec.parse(interceptionName);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                           // ignored
                        }

                        // A record is created only while the context is recording; with timing
                        // alone, resolveRequestName still runs to open HTTP interception methods,
                        // but no event follows.
                        if (methodName != null && recording) {
                            RequestRecord record = null;
                            if (contextImpl.isRecording()) {
                                if (includeParameters) {
                                    // The parameters are appended after "?" only when they are not
                                    // blank, for example "/shop" with "id=5" becomes "/shop?id=5".
                                    String parameters = (String) requestState.accessors.parametersMethod.invoke(response, OBJECTS_NO_PARAMETERS);
                                    requestState.fullDescription = methodName + withQueryPrefix(parameters);
                                }
                                record = new RequestRecord(null);
                                requestState.record = record;
                                ProbeHandler.fillTimingAndId(contextImpl, record);
                            }
                            String splitName = resolveRequestName(methodName, response, requestState);
                            if (record != null) {
                                record.setDescription(contextImpl, splitName != null ? splitName : methodName);
                            }
                        }

                        // The id is kept so that onExit can close this method again.
                        if (javaScriptName != null && SplitDispatcher.isEnabled()) {
                            long id = ProbeHandler.getJavaScriptMethodId(javaScriptName);
                            ((ZendeNoThreadManager) requestState.threadManager).enterSpecialMethod(id, 0);
                            requestState.javaScriptMethodId = id;
                        }

                        if (interception != null && track) {
                            requestState.interceptionId = requestState.threadManager.enterInterceptionMethod(interception, 4);
                        }
                    }
                }

                // exceptionDepth rises for every type-2 entry, nested or not, and classifyType
                // registers type names only while it is zero.
                if (type == 2) {
                    requestState.exceptionDepth++;
                }
            } catch (Throwable t) {
                try {
                    handleThrowable(t);
                } catch (Throwable t2) {
                    t2.printStackTrace();
                }
            }
        }
    }

    private static String withQueryPrefix(String parameters) {
        if (parameters == null || parameters.trim().length() == 0) return "";
        return "?" + parameters;
    }

    @Override
    protected void onExit(Throwable t) {
        RequestState requestState = currentState();
        int type = requestState.type();
        if (type == 1 || type == 2 || type == 5) {
            // The guard keeps depth from going negative on an exit that had no tracked entry.
            if (requestState.depth > 0) {
                requestState.depth--;
                if (requestState.depth == 0) {
                    try {
                        if (!requestState.ignored) {
                            // The order of precedence is a throwable, then status 404, then any
                            // status of 400 or above, else OK; status 500 gives outcome ERROR and
                            // the description "<name> (Status 500)". Without a record the outcome
                            // stays OK.
                            int outcome = OUTCOME_OK;
                            String description = null;
                            Object result = null;
                            if (requestState.record != null) {
                                requestState.record.calculateTime(contextImpl);
                                contextImpl.unbindNode(requestState.record);
                                if (requestState.fullDescription != null) {
                                    description = requestState.fullDescription;
                                }
                                if (t != null) {
                                    if (description == null) description = requestState.record.getDescription();
                                    // Unwrapping one level of cause reports the underlying
                                    // throwable instead of its wrapper.
                                    if (t.getCause() != null) t = t.getCause();
                                    result = t;
                                    // The throwable's own toString may throw, so its class name
                                    // serves as the fallback.
                                    try {
                                        description += " (Throwable: " + t.toString() + ")";
                                    } catch (Throwable t2) {
                                        description += " (Throwable: " + t.getClass().getName() + ")";
                                    }
                                    outcome = OUTCOME_EXCEPTION;
                                } else if (requestState.status == 404) {
                                    result = requestState.status;
                                    outcome = OUTCOME_NOT_FOUND;
                                } else if (requestState.status >= 400) {
                                    result = requestState.status;
                                    if (description == null) description = requestState.record.getDescription();
                                    description += " (Status " + requestState.status + ")";
                                    outcome = OUTCOME_ERROR;
                                }
                            }
                            // Opened methods are closed in this order: the interception, then the
                            // JavaScript method, then the pending HTTP methods.
                            if (requestState.interceptionId != 0) {
                                requestState.threadManager.exitInterceptionMethod(requestState.interceptionId, result);
                            }
                            if (requestState.javaScriptMethodId != 0) {
                                requestState.threadManager.exitInterceptionMethod(requestState.javaScriptMethodId, result);
                            }
                            // close the HTTP interception methods opened by beginHttpMethod
                            CallStack pending = requestState.pending;
                            // Every pending id is popped and closed, and each exit call that
                            // returns false resets the outcome to OK.
                            while (!pending.isEmpty()) {
                                boolean recovered = requestState.threadManager.exitInterceptionMethod(pending.pop(0), result);
                                if (!recovered) {
                                    outcome = OUTCOME_OK;
                                }
                            }
                            if (requestState.record != null) {
                                // The outcome is the event's type, and a description is set only
                                // when one was derived from the full description, a throwable or
                                // an error status.
                                ProbeEvent event = contextImpl.buildEvent(requestState.threadManager, requestState.record, outcome, null);
                                if (description != null) {
                                    event.setDescription(contextImpl, description);
                                }
                                contextImpl.addEvent(event);
                            }
                        }
                    } finally {
                        // Resetting in finally clears the state even if building the event throws;
                        // this happens only when depth reaches 0.
                        requestState.reset();
                    }
                }
            }
            if (type == 2 && requestState.exceptionDepth > 0) {
                requestState.exceptionDepth--;
            }
        }
    }

    private int classifyType(RequestState requestState, ProbeContext2 context, Class requestClass, Object response) {
        // Looks up the cached type first; on a miss it computes the type, stores it, and for type
        // 2 met outside any type-2 nesting registers a name read from the response. Cache hits
        // never register names.
        ClassTypeRegistry typeCache = context.getClassTypeRegistry();
        Integer cached = typeCache.getCachedType(requestClass);
        if (cached == null) {
            int result = typeCache.computeType(requestClass);
            typeCache.putType(requestClass, result);
            if (response != null && result == 2 && requestState.exceptionDepth == 0) {
                recordTypeName(requestState, typeCache, requestClass, response);
            }
            return result;
        } else {
            return cached;
        }
    }

    private void recordTypeName(RequestState requestState, ClassTypeRegistry typeCache, Class requestClass, Object response) {
        // Needs accessors, registers the name only when the reflective call returns a String, and
        // ignores any failure.
        if (response == null) return;
        if (requestState.accessors == null) return;
        try {
            Object typeName = requestState.accessors.typeNameMethod.invoke(response, OBJECTS_NO_PARAMETERS);
            if (typeName instanceof String) {
                typeCache.registerName(requestClass, requestClass.getName(), (String) typeName, 2);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Scripts are reloaded when the configured names array differs from the one cached on the
     * state; the cached names are replaced only if accessors give a class loader. In split mode 2
     * each script's non-null name opens an HTTP method at level 20 + i: two scripts returning
     * "cart" and "checkout" open levels 20 and 21 and give "cart\tcheckout". If every script
     * throws, methodName is used at level 1; if all return null, the result stays null.
     */
    public String resolveRequestName(String methodName, Object response, RequestState requestState) {
        String result = null;
        try {
            if (response != null) {
                if (resolverScriptNames != requestState.scriptNames) {
                    if (requestState.accessors != null && requestState.accessors.targetClass != null) {
                        requestState.scriptNames = resolverScriptNames;
                        requestState.scripts = loadScripts(requestState.scriptNames, requestState.accessors.targetClass.getClassLoader());
                    }
                }
            }
            RequestResolverScript[] scripts = requestState.scripts;
            if (scripts != null && splitMode == 2) {
                boolean resolved = false;
                StringBuilder descriptions = null;
                for (int i = 0; i < scripts.length; i++) {
                    try {
                        String ret = scripts[i].getName(ScriptContexts.getScriptContext(), response);
                        resolved = true;
                        if (ret != null) {
                            beginHttpMethod(ret, 20 + i, requestState);
                            if (scripts.length > 1) {
                                if (descriptions == null) {
                                    descriptions = new StringBuilder(ret);
                                } else {
                                    descriptions.append('\t').append(ret);
                                }
                            } else {
                                result = ret;
                            }
                        }
                    } catch (Throwable ignored) {
                        // A failing script only makes resolved stay false; its trace is printed
                        // only when debugSplitting is set.
                        if (debugSplitting) ignored.printStackTrace();
                    }
                }
                if (descriptions != null) {
                    result = descriptions.toString();
                } else if (!resolved && scripts.length > 0) {
                    beginHttpMethod(methodName, 1, requestState);
                    result = methodName;
                }
            } else {
                beginHttpMethod(methodName, 1, requestState);
                result = methodName;
            }
        } catch (Throwable t) {
            // ignored
        }
        return result;
    }

    /**
     * The id is pushed onto pending so that onExit can pop and close it; nothing happens without
     * timing or a name.
     */
    protected void beginHttpMethod(String methodName, int callLevel, RequestState requestState) {
        if (methodName != null && timingEnabled) {
            long interceptionId = requestState.threadManager.enterInterceptionMethod("HTTP: " + methodName, callLevel);
            requestState.pending.push(interceptionId);
        }
    }

    /**
     * A failure loading any one script discards the whole array and returns null, which sends
     * resolveRequestName to the plain methodName branch. Because scriptNames was already updated,
     * it does not retry until the configured names change.
     */
    private static RequestResolverScript[] loadScripts(String[] resolverScripts, ClassLoader loader) {
        RequestResolverScript[] result = null;
        if (resolverScripts != null) {
            try {
                result = new RequestResolverScript[resolverScripts.length];
                for (int i = 0; i < resolverScripts.length; i++) {
                    result[i] = (RequestResolverScript) TriggerManager.getAgentScript(resolverScripts[i], loader);
                }
            } catch (Throwable t) {
                System.err.println("ZendeNo> Could not load scripts " + Arrays.toString(resolverScripts));
                t.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    /**
     * Turning timing off is always allowed; turning it on takes effect only while the probe is
     * enabled.
     */
    public static void setTimingEnabled(boolean v) {
        if (enabled || !v) {
            timingEnabled = v;
        }
    }

    /**
     * Reads the servlet settings, lets the DISABLED mode override enabled, and then ties
     * timingEnabled to SplitDispatcher.isEnabled() whenever the probe stays enabled.
     */
    @Override
    public void setConfiguration(ProbeConfiguration info, ProbeMode mode, boolean restarting) {
        super.setConfiguration(info, mode, restarting);

        if (info instanceof ServletConfiguration) {
            ServletConfiguration config = (ServletConfiguration) info;
            enabled = config.isConfigured();
            includeParameters = config.isIncludeQuery();
            resolverScriptNames = config.getResolverScriptNames();
            splitMode = config.getResolverMode();
        }

        if (mode == ProbeMode.DISABLED) {
            enabled = false;
        }

        if (!enabled) {
            timingEnabled = false;
        } else {
            timingEnabled = SplitDispatcher.isEnabled();
        }
    }
}
