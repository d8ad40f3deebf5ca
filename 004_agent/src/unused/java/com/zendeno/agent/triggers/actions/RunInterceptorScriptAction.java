/*
 * Action whose interceptor runs compiled scripts on method enter, exit and exception exit. The
 * constructor reads the enterScript, exitScript and exceptionScript class names from the action
 * element. getScripts loads the three scripts through TriggerManager.getAgentScript once per class
 * loader of the intercepted class and caches them weakly. Each callback prints its own errors to
 * TriggerLog.out and swallows them, so the intercepted method is not affected.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.n;
import com.zendeno.agent.probe.a_2;
import com.zendeno.agent.scripts.InterceptorActionExceptionScript;
import com.zendeno.agent.scripts.InterceptorActionExitScript;
import com.zendeno.agent.triggers.TriggerLog;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.Script;
import com.zendeno.agent.util.a.e;
import com.zendeno.agent.util.f;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

public class RunInterceptorScriptAction extends InvokeInterceptorAction
{
    public RunInterceptorScriptAction(XMLElement actionElem)
    {
        super(new Interceptor(f.b(actionElem, "enterScript"), f.b(actionElem, "exitScript"), f.b(actionElem,
                "exceptionScript")));
    }

    private static class Interceptor extends a_2
    {
        private String classNameEnter;
        private String classNameExit;
        private String classNameException;
        /**
         * Keyed by class loader and wrapped with synchronizedMap because callbacks can arrive from
         * several threads. Values are WeakReferences, so a cached Scripts can be collected and is
         * then rebuilt on the next call.
         */
        private Map<ClassLoader, WeakReference<Scripts>> classLoaderToScripts = Collections
                .synchronizedMap(new e<ClassLoader, WeakReference<Scripts>>());

        public Interceptor(String classNameEnter, String classNameExit, String classNameException)
        {
            this.classNameEnter = classNameEnter;
            this.classNameExit = classNameExit;
            this.classNameException = classNameException;
        }

        public void interceptionEnter(InterceptorContext ctx, Object object, Class accessClazz, String declaringClass,
                String methodName, String methodSignature, Object[] params)
        {
            try
            {
                Scripts scripts = getScripts(accessClazz);
                if (scripts.enterScript != null)
                {
                    // The arguments are the n.a() result, then the receiver, then the method's
                    // parameters. A call with two parameters gives a four-element array.
                    Object[] scriptParams = new Object[2 + (params != null ? params.length : 0)];
                    scriptParams[0] = n.a();
                    scriptParams[1] = object;
                    if (params != null)
                        System.arraycopy(params, 0, scriptParams, 2, params.length);
                    scripts.enterScript.evaluate(scriptParams);
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace(TriggerLog.out);
            }
        }

        public void interceptionExit(InterceptorContext ctx, Class accessClazz, String declaringClass,
                String methodName, String methodSignature, Object returnValue)
        {
            try
            {
                Scripts scripts = getScripts(accessClazz);
                // When a script is null because its name was empty or loading failed, its callback
                // does nothing.
                if (scripts.exitScript != null)
                    scripts.exitScript.handleExit(n.a(), returnValue);
            }
            catch (Throwable t)
            {
                t.printStackTrace(TriggerLog.out);
            }
        }

        public void interceptionExceptionExit(InterceptorContext ctx, Class accessClazz, String declaringClass,
                String methodName, String methodSignature, Throwable exception)
        {
            try
            {
                Scripts scripts = getScripts(accessClazz);
                if (scripts.exceptionScript != null)
                    scripts.exceptionScript.handleException(n.a(), exception);
            }
            catch (Throwable t)
            {
                t.printStackTrace(TriggerLog.out);
            }
        }

        public InterceptionMethod[] getInterceptionMethods()
        {
            return null;
        }

        private Scripts getScripts(Class<?> siteClass)
        {
            ClassLoader loader = null;
            if (siteClass != null)
                loader = siteClass.getClassLoader();
            // A class from the bootstrap loader reports a null loader, so the system loader is
            // used for it and for a null site class.
            if (loader == null)
                loader = ClassLoader.getSystemClassLoader();
            Scripts scripts = null;
            Reference<Scripts> reference = classLoaderToScripts.get(loader);
            if (reference != null)
                scripts = reference.get();
            if (scripts == null)
            {
                // Failed loads are cached as null fields, so they are not retried until the weak
                // reference is cleared. A class that is not the expected script type throws
                // ClassCastException here, which the calling callback catches and prints.
                scripts = new Scripts(loadScript(classNameEnter, loader), (InterceptorActionExitScript) loadScript(
                        classNameExit, loader), (InterceptorActionExceptionScript) loadScript(classNameException,
                        loader));
                classLoaderToScripts.put(loader, new WeakReference<Scripts>(scripts));
            }
            return scripts;
        }

        private Script loadScript(String className, ClassLoader loader)
        {
            // A null or empty class name means that callback has no script.
            if (className == null || className.length() == 0)
                return null;
            try
            {
                // getAgentScript is synchronized on TriggerManager, so script loading waits behind
                // configuration reloads.
                return TriggerManager.getAgentScript(className, loader);
            }
            catch (Throwable t)
            {
                TriggerLog.out.println("Could not load script " + className);
                t.printStackTrace(TriggerLog.out);
            }
            return null;
        }

        /**
         * Holds the three loaded scripts for one class loader; any of them may be null.
         */
        private static class Scripts
        {
            Script enterScript;
            InterceptorActionExitScript exitScript;
            InterceptorActionExceptionScript exceptionScript;

            private Scripts(Script enterScript, InterceptorActionExitScript exitScript,
                    InterceptorActionExceptionScript exceptionScript)
            {
                this.enterScript = enterScript;
                this.exitScript = exitScript;
                this.exceptionScript = exceptionScript;
            }
        }
    }
}
