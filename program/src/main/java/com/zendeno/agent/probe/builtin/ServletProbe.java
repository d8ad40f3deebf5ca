/*
 * Turns servlet, JSP and filter calls of the javax and jakarta servlet APIs into request events
 * and telemetry counts of completed, error, exception and not-found requests. sendError and
 * setStatus only store the status code in the RequestState from currentState(); all other
 * intercepted methods go to the superclass enter and exit handling. In onEnter, only the outermost
 * servlet, JSP or filter call (depth 1) builds the request node, resolves a name through scripts
 * and enters split, script and web-service interception methods. onExit at depth 0 exits those
 * methods, emits the event typed by throwable or status, and resets the state. The configuration
 * flags are static, so they are shared by every instance and set in setConfiguration.
 */
package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.ScriptContexts;
import com.zendeno.agent.SplitDispatcher;
import com.zendeno.agent.probe.ClassTypeRegistry;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.probe.definition.ProbeMode;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.probe.structures.InterceptionSpec;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.agent.scripts.RequestResolverScript;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.util.collections.CallStack;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

import java.util.Arrays;

public class ServletProbe extends WebServiceTracker {

  /**
   * Read once, at class initialisation; when true, exceptions thrown by resolver scripts are
   * printed.
   */
  private static final boolean debugSplitting = Boolean.getBoolean("zendeno.debugSplitting");

  /**
   * Only the value 2 makes resolveName run the resolver scripts.
   */
  private int resolverMode;
  // header values with this prefix carry a JavaScript method name, all others an interception spec
  private static final String javaScriptPrefix = "J1:";
  
  /**
   * Compared by reference with the state's copy, so a newly configured array triggers a reload of
   * the scripts.
   */
  private String[] resolverScriptNames;

  /**
   * configured decides whether setSplittingEnabled may turn splitting on.
   */
  private static boolean configured = false;
  private static boolean splittingEnabled = false;
  private static boolean includeQuery = false;
  
  /**
   * These codes double as event types and must follow the order given to customTypeNames; the
   * status and throwable types both count under "Errors".
   */
  private static final int completedType = 0;
  private static final int errorStatusType = 1;
  private static final int errorThrowableType = 2;
  private static final int notFoundType = 3;
  
  public ServletProbe() {
    super("X-ejt-ws-cs"); 
  }
  
  @Override
  public ProbeMetaData getMetaData() {
    MetaDataImpl md = (MetaDataImpl) ProbeMetaData.create("Servlet/JSP").payload(true).events(true).telemetry(true);
    md.startTelemetryGroup("Page Impressions", true);
    md.addCountTelemetry("Completed", new int[]{completedType}, "pi", true);
    md.addCountTelemetry("Errors", new int[]{errorStatusType, errorThrowableType}, "pe", true);
    md.addCountTelemetry("Not Found", new int[]{notFoundType}, "pn", true);
    md.startTelemetryGroup("Average Request Duration");
    md.addAverageDurationTelemetry("Average Request Duration", 
        new int[]{completedType, errorStatusType, errorThrowableType, notFoundType}, "rd", true);
    md.customTypeNames("Completed", "Error", "Exception", "Not Found");
    return md;
  }

  /**
   * Servlets (type 1), JSPs (type 2, named after their servlet path) and filters (type 5) of the
   * javax and jakarta servlet APIs.
   */
  @Override
  public void bind(ProbeContext2 context) {
    super.bind(context);
    ClassTypeRegistry ctr = context.getClassTypeRegistry();
    for (String api : new String[]{"javax.servlet.", "jakarta.servlet."}) {
      ctr.setTypeForClassName(api + "Servlet", 1);
      ctr.setTypeForClassName(api + "jsp.HttpJspPage", 2);
      ctr.setTypeForClassName(api + "Filter", 5);
    }
  }

  @Override
  public InterceptionMethod[] getInterceptionMethods() {
    // Two slots per API: one for the entry methods and one for the status methods.
    InterceptionMethod[][] lists = new InterceptionMethod[4][];
    int i = 0;
    for (String api : new String[]{"javax/servlet/", "jakarta/servlet/"}) {
      lists[i++] = join(methods(SUBTYPE_METHOD, api + "Servlet", "service"), methods(SUBTYPE_METHOD, api + "Filter", "doFilter"),
          methods(SUBTYPE_METHOD, api + "jsp/HttpJspPage", "_jspService"));
      lists[i++] = methods(SUBTYPE_METHOD, api + "http/HttpServletResponse", "sendError", "setStatus");
    }
    return join(lists);
  }

  /**
   * The status that the response is given is kept for the request's event.
   */
  @Override
  public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
    if (isStatusMethod(methodName)) {
      if (parameters != null && parameters.length > 0 && parameters[0] instanceof Integer) {
        // Only an Integer first argument is kept, and a later call overwrites an earlier one, so
        // the last status set before exit decides the result.
        currentState().statusCode = (Integer) parameters[0];
      }
    } else {
      super.interceptionEnter(context, object, declaringClass, declaringClassName, methodName, methodSignature, parameters);
    }
  }

  @Override
  public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
    // Status methods were never passed to the superclass on entry, so their exits are kept out as
    // well to keep the enter and exit calls paired.
    if (!isStatusMethod(methodName)) {
      super.interceptionExit(context, declaringClass, declaringClassName, methodName, methodSignature, returnValue);
    }
  }

  @Override
  public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
    if (!isStatusMethod(methodName)) {
      super.interceptionExceptionExit(context, declaringClass, declaringClassName, methodName, methodSignature, exception);
    }
  }

  /**
   * Matches by name only, so any intercepted method called sendError or setStatus is treated as a
   * status call.
   */
  private static boolean isStatusMethod(String methodName) {
    return methodName.equals("sendError") || methodName.equals("setStatus");
  }

  @Override
  protected boolean isResolvingEnabled() {
    return true;
  }

  @Override
  protected boolean isDeferred() {
    return false;
  }

  @Override
  protected void onEnter(Object erasedThis, Object request) {
    RequestState s = currentState();
    // Built once per state, from the first non-null request's class, and kept only when it is
    // valid; without it no path, header, query or JSP name is read.
    if (s.classMethods == null) {
      if (request != null) {
        ClassMethods cm = new ClassMethods(request.getClass());
        if (cm.isValid()) {
          s.classMethods = cm;
        }
      }
    }
    // A null target gives type 0, which none of the branches below handle.
    int ts = erasedThis == null ? 0 : classifyClass(s, contextImpl, erasedThis.getClass(), request);
    s.setType(ts);
    if (ts == 1 || ts == 2 || ts == 5) {
      try {
        // Nested servlets, filters and JSPs only raise the depth, so a filter chain that ends in a
        // servlet yields a single request event.
        s.depth++;
        boolean tracking = isTracking();
        // Enabled splitting alone is enough to resolve a name and enter split methods; the node
        // itself is only built when the context is recording.
        boolean recording = splittingEnabled || contextImpl.isRecording();
        if (s.depth == 1 && (tracking || recording)) {

          Class clazz = erasedThis.getClass();
          String className = clazz.getName();

          if (ignoredClassNames.contains(className)) {
            // Marks the whole request, so onExit later emits nothing for it.
            s.skipped = true;
          } else {

            String pathInfo = null;
            InterceptionSpec webService = null;
            String javaScriptName = null;

            // Any reflective failure leaves pathInfo, webService and javaScriptName null, so the
            // request is neither named nor timed as a node.
            try {
              if (s.classMethods != null) {
                // use "pathMethod" for the contextual URL path
                pathInfo = (String) s.classMethods.pathMethod.invoke(request, OBJECTS_NO_PARAMETERS);
                Object v = s.classMethods.headerMethod.invoke(request, headerArgs);
                if (v != null) {
                  String headerValue = (String) v;
                  // The whole header value, prefix included, is used as the JavaScript method
                  // name.
                  if (headerValue.startsWith(ServletProbe.javaScriptPrefix)) {
                    javaScriptName = headerValue;
                  } else {
                    webService = InterceptionSpec.parse(headerValue);
                  }
                }
              }
            } catch (Throwable ignored) {
            }
            RequestNode ev = null;
            if (pathInfo != null) {
              if (recording) {
                if (contextImpl.isRecording()) {
                  // For path "/app/list" and query "page=2", the description becomes
                  // "/app/list?page=2"; a blank or null query adds nothing.
                  if (ServletProbe.includeQuery) {
                    // use "queryMethod" for the query string 
                    String queryString = (String) s.classMethods.queryMethod.invoke(request, OBJECTS_NO_PARAMETERS);
                    String suffix;
                    if (queryString != null) {
                      suffix = prefixQuery(queryString);
                    } else
                      suffix = "";
                    s.description = pathInfo + suffix;
                  }
                  ev = new RequestNode(null);
                  s.node = ev;
                  ProbeHandler.fillTimingAndId(contextImpl, ev);
                }
                // Runs even when only splitting is on, because resolveName also enters the HTTP
                // split methods.
                String betterName = resolveName(pathInfo, request, s);
                if (ev != null) {
                  ev.setDescription(contextImpl, betterName != null ? betterName : pathInfo);
                }
              }
            }
            if (javaScriptName != null && SplitDispatcher.isEnabled()) {
              // The id is saved in the state so onExit can exit the same method.
              long jsId = ProbeHandler.getJavaScriptMethodId(javaScriptName);
              ZendeNoThreadManager jpThreadManager = (ZendeNoThreadManager) s.threadManager;
              jpThreadManager.enterSpecialMethod(jsId, 0);
              s.javaScriptId = jsId;
            }
            if (webService != null && tracking) {
              s.interceptionId = s.threadManager.enterInterceptionMethod(webService, REMOTE_CALL);
            }
          }
        }
        // Counts nested JSP calls; classifyClass records a JSP's name only while this is zero.
        if (ts == 2) {
          s.errorDepth++;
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
  
  private static String prefixQuery(String queryString) {
    if (queryString == null || queryString.trim().length() == 0) {
      return "";
    }
    return '?' + queryString;
  }
  
  @Override
  protected void onExit(Throwable t) {
    RequestState s = currentState();
    int ts = s.getType();
    if (ts == 1 || ts == 2 || ts == 5) {
      // An exit with no matching counted entry leaves the depth at zero and is ignored.
      if (s.depth > 0) {
        s.depth--;
        if (s.depth == 0) {
          try {
            if (!s.skipped) {
              // Throwable beats status: a 404 gives notFoundType, 400 or above gives
              // errorStatusType, and anything else stays completed. For example, status 500 with
              // no throwable gives an error event whose text ends in " (Status 500)". Without a
              // node, the result stays completed.
              int returnValue = completedType;
              
              String extra = null;
              Object o = null;
              if (s.node != null) {
                s.node.calculateTime(contextImpl);
                contextImpl.unbindNode(s.node);

                if (s.description != null) {
                  extra = s.description;
                }
                if (t != null) {
                  returnValue = errorThrowableType;
                  if (extra == null) {
                    extra = s.node.getDescription();
                  }

                  // Only one level of cause is unwrapped, which reports the inner exception of a
                  // wrapped one.
                  Throwable t2 = t.getCause();
                  if (t2 != null) {
                    t = t2;
                  }
                  o = t;
                  
                  // An application exception's toString can itself throw, so the class name is
                  // used as a fallback.
                  try {
                    extra += " (Throwable: " + t.toString() + ')';
                  } catch (Throwable t3) {
                    extra += " (Throwable: " + t.getClass().getName() + ')';
                  }
                } else
                if (s.statusCode == 404) {
                  returnValue = notFoundType;
                  o = s.statusCode;
                } else
                if (s.statusCode >= 400) {
                  returnValue = errorStatusType;
                  o = s.statusCode;
                  if (extra == null) {
                    extra = s.node.getDescription();
                  }
                  extra += " (Status " + s.statusCode + ')';
                }
              }
              // o carries the throwable or status code into each exit; it is null for a completed
              // request.
              if (s.interceptionId != 0) {
                s.threadManager.exitInterceptionMethod(s.interceptionId, o);
              }
              if (s.javaScriptId != 0) {
                s.threadManager.exitInterceptionMethod(s.javaScriptId, o);
              }
              
              CallStack cs = s.callStack;
              // Pops every split method pushed by enterHttpMethod; if any exit returns false, the
              // event is reported as completed instead of an error.
              while (!cs.isEmpty()) {
                if (!s.threadManager.exitInterceptionMethod(cs.pop(0), o)) {
                  returnValue = completedType;
                }
              }
              if (s.node != null) {
                ProbeEvent pev = contextImpl.buildEvent(s.threadManager, s.node, returnValue, null);
                if (extra != null) {
                  pev.setDescription(contextImpl, extra);
                }
                contextImpl.addEvent(pev);
              }
            }
          } finally {
            // Reset in finally, so the next request on this state starts clean even when emitting
            // fails.
            s.reset();
          }
        }
      }
      // Kept outside the depth handling so it mirrors the unconditional increment in onEnter.
      if (ts == 2 && s.errorDepth > 0) {
        s.errorDepth--;
      }
    }
  }
  
  /**
   * The type is computed and cached on the first sight of a class; a JSP's name is registered only
   * then, and only outside nested JSP calls.
   */
  private int classifyClass(RequestState s, ProbeContext2 ctx, Class clazz, Object instance) {
    ClassTypeRegistry ctr = ctx.getClassTypeRegistry();
    Integer answer = ctr.getCachedType(clazz);
    if (answer == null) {
      int t = ctr.computeType(clazz);
      ctr.putType(clazz, t);
      if (instance != null && t == 2) {
        if (s.errorDepth == 0) {
          recordClassName(s, ctr, clazz, instance);
        }
      }
      return t;
    } else {
      return answer;
    }
  }
  
  private void recordClassName(RequestState s, ClassTypeRegistry ctr, Class clazz, Object instance) {
    try {
      if (instance != null && s.classMethods != null) {
        // The JSP's name comes from nameMethod on the instance; any failure or non-String result
        // leaves the class unnamed.
        Object nameString = s.classMethods.nameMethod.invoke(instance, OBJECTS_NO_PARAMETERS);
        if (nameString instanceof String) {
          ctr.registerName(clazz, clazz.getName(), (String) nameString, 2);
        }
      }
    } catch (Throwable t) {
    }
  }
  
  /**
   * Reloads scripts, with the request class's loader, when the configured array differs by
   * reference. In mode 2, each resolver's non-null name is entered as a split method with index
   * 20+i. Several names are joined with tabs: two resolvers returning A and B give "A\tB". A
   * single one returns its name directly. If every resolver throws, the hint is used with index 1.
   * Otherwise the hint is returned.
   */
  public String resolveName(String hint, Object instance, RequestState s) {
    String object = null;
    try {
      if (instance != null && resolverScriptNames != s.resolverNames) {
        if (s.classMethods != null && s.classMethods.owner != null) {
          s.resolverNames = resolverScriptNames;
          ClassLoader ourLoader = s.classMethods.owner.getClassLoader();
          s.resolvers = loadScripts(s.resolverNames, ourLoader);
        }
      }
      RequestResolverScript[] ourResolvers = s.resolvers;
      if (ourResolvers != null && resolverMode == 2) {
        int l = ourResolvers.length;
        boolean worked = false;
        StringBuilder output = null;
        for (int i = 0; i < l; i++) {
          try {
            String name = ourResolvers[i].getName(ScriptContexts.current(), instance);
            worked = true;
            if (name != null) {
              enterHttpMethod(name, 20 + i, s);
              if (l > 1) {
                if (output == null) {
                  output = new StringBuilder(name);
                } else {
                  output.append('\t').append(name);
                }
              } else {
                object = name;
              }
            } 
          } catch (Throwable t) {
            if (debugSplitting) {
              t.printStackTrace();
            }
          }
        }
        if (output != null) {
          object = output.toString();
        } else
        if (!worked && l > 0) {
          // every resolver failed, fall back to the plain path
          enterHttpMethod(hint, 1, s);
          object = hint;
        }
      } else {
        enterHttpMethod(hint, 1, s);
        object = hint;
      }
    } catch (Throwable t) {
    }
    return object;
  }
  
  protected void enterHttpMethod(String name, int index, RequestState s) {
    // The id is pushed onto the state's call stack, so onExit can pop and exit it.
    if (name != null && splittingEnabled) {
      long id = s.threadManager.enterInterceptionMethod("HTTP: " + name, index);
      s.callStack.push(id);
    }
  }
  
  private static RequestResolverScript[] loadScripts(String[] names, ClassLoader loader) {
    // A failure on any one name discards all scripts, and the method returns null.
    if (names != null) {
      try {
        RequestResolverScript[] result = new RequestResolverScript[names.length];
        for (int i = 0; i < names.length; i++) {
          result[i] = (RequestResolverScript) TriggerManager.getAgentScript(names[i], loader);
        }
        return result;
      } catch (Throwable t) {
        System.err.println("ZendeNo> Could not load scripts " + Arrays.toString(names));
        t.printStackTrace();
        return null;
      }
    } else {
      return null;
    }
  }
  
  public static void setSplittingEnabled(boolean b) {
    // Disabling always takes effect; enabling only does once a configuration has marked the probe
    // configured.
    if (configured || !b) {
      splittingEnabled = b;
    }
  }
  
  @Override
  public void setConfiguration(ProbeConfiguration probeSettings, ProbeMode configState, boolean notify) {
    super.setConfiguration(probeSettings, configState, notify);
    if (probeSettings instanceof ServletConfiguration) {
      ServletConfiguration cfg = (ServletConfiguration) probeSettings;
      configured = cfg.isConfigured();
      includeQuery = cfg.isIncludeQuery();
      resolverScriptNames = cfg.getResolverScriptNames();
      resolverMode = cfg.getResolverMode();
    }
    // A disabled probe counts as unconfigured, so splitting is turned off below.
    if (configState == ProbeMode.DISABLED) {
      configured = false;
    }
    if (!configured) {
      splittingEnabled = false;
    } else {
      splittingEnabled = SplitDispatcher.isEnabled();
    }
  }
  
  /**
   * Pairs an index with an array of names; both fields are final and set only in the constructor.
   */
  public static class IndexedNames {
    final int index;
    final String[] names;
    
    public IndexedNames(int index, String[] names) {
      this.index = index;
      this.names = names;
    }
  }
  
}
