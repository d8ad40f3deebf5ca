/*
 * Trigger action whose interceptor runs compiled agent scripts when an intercepted method is
 * entered, returns or throws. The script class names come from the enterScript, exitScript and
 * exceptionScript child elements, and a hook whose name is empty or missing is skipped. Scripts
 * are loaded through TriggerManager.getAgentScript with the intercepted class's loader and cached
 * per loader. Any Throwable from loading or running a script is printed to TriggerLog.out and not
 * passed on to the intercepted method.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.ScriptContexts;
import com.zendeno.agent.probe.InterceptorProbeAdapter;
import com.zendeno.agent.scripts.InterceptorActionExceptionScript;
import com.zendeno.agent.scripts.InterceptorActionExitScript;
import com.zendeno.agent.triggers.TriggerLog;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.Script;
import com.zendeno.agent.util.collections.WeakKeyMap;
import com.zendeno.agent.util.ProbeNames;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

public class RunInterceptorScriptAction extends InvokeInterceptorAction
{
    public RunInterceptorScriptAction(XMLElement e)
    {
        super(new Interceptor(ProbeNames.getChildContent(e, "enterScript"), ProbeNames.getChildContent(e, "exitScript"), ProbeNames.getChildContent(e, "exceptionScript")));
    }

    private static class Interceptor extends InterceptorProbeAdapter
    {
        private String classNameEnter;
        private String classNameExit;
        private String classNameException;
        /**
         * Values are weak references, so a cached Scripts can be garbage collected and getScripts
         * then loads fresh instances; the synchronized wrapper guards single gets and puts.
         */
        private Map<ClassLoader, WeakReference<Scripts>> classLoaderToScripts = Collections.synchronizedMap(new WeakKeyMap<ClassLoader, WeakReference<Scripts>>());

        public Interceptor(String classNameEnter, String classNameExit, String classNameException)
        {
            this.classNameEnter = classNameEnter;
            this.classNameExit = classNameExit;
            this.classNameException = classNameException;
        }

        @Override
        public void interceptionEnter(InterceptorContext context, Object enhancedObject, Class clazz, String methodClass, String method, String methodSignature, Object args[])
        {
            try
            {
                Scripts scripts = getScripts(clazz);
                if (scripts.enterScript != null)
                {
                    // Script arguments are the script context, the intercepted object, then the
                    // method arguments: a call with two arguments gives an array of four, with
                    // those arguments at indices 2 and 3. A null args array gives just the first
                    // two.
                    Object scriptArgs[] = new Object[2 + (args != null ? args.length : 0)];
                    scriptArgs[0] = ScriptContexts.getScriptContext();
                    scriptArgs[1] = enhancedObject;
                    if (args != null)
                        System.arraycopy(args, 0, scriptArgs, 2, args.length);
                    scripts.enterScript.evaluate(scriptArgs);
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace(TriggerLog.out);
            }
        }

        @Override
        public void interceptionExit(InterceptorContext context, Class clazz, String methodClass, String method, String methodSignature, Object result)
        {
            try
            {
                Scripts scripts = getScripts(clazz);
                if (scripts.exitScript != null)
                    scripts.exitScript.handleExit(ScriptContexts.getScriptContext(), result);
            }
            catch (Throwable t)
            {
                t.printStackTrace(TriggerLog.out);
            }
        }

        @Override
        public void interceptionExceptionExit(InterceptorContext context, Class clazz, String className, String method, String methodSignature, Throwable throwable)
        {
            try
            {
                Scripts scripts = getScripts(clazz);
                if (scripts.exceptionScript != null)
                    scripts.exceptionScript.handleException(ScriptContexts.getScriptContext(), throwable);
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

        private Scripts getScripts(Class clazz)
        {
            ClassLoader classLoader = null;
            if (clazz != null)
                classLoader = clazz.getClassLoader();
            // A null class, or one from the bootstrap loader, which getClassLoader reports as
            // null, falls back to the system class loader.
            if (classLoader == null)
                classLoader = ClassLoader.getSystemClassLoader();
            Scripts scripts = null;
            Reference<Scripts> reference = classLoaderToScripts.get(classLoader);
            if (reference != null)
                scripts = reference.get();
            // The lookup and the put are separate steps, so two threads can each build a Scripts
            // for the same loader; the later put replaces the earlier entry.
            if (scripts == null)
            {
                // Exit and exception script classes must implement the matching interface;
                // otherwise the cast throws here, the calling hook catches and prints it, and that
                // call runs no script.
                scripts = new Scripts(loadScript(classNameEnter, classLoader), (InterceptorActionExitScript)loadScript(classNameExit, classLoader), (InterceptorActionExceptionScript)loadScript(classNameException, classLoader));
                classLoaderToScripts.put(classLoader, new WeakReference<Scripts>(scripts));
            }
            return scripts;
        }

        private Script loadScript(String className, ClassLoader classLoader)
        {
            // An empty or missing name means no script for that hook. A load failure is logged and
            // also yields null, so the hook stays skipped until the cached entry is collected.
            if (className == null || className.length() == 0)
                return null;
            try
            {
                return TriggerManager.getAgentScript(className, classLoader);
            }
            catch (Throwable t)
            {
                TriggerLog.out.println("Could not load script " + className);
                t.printStackTrace(TriggerLog.out);
                return null;
            }
        }

        private static class Scripts
        {
            Script enterScript;
            InterceptorActionExitScript exitScript;
            InterceptorActionExceptionScript exceptionScript;

            private Scripts(Script enterScript, InterceptorActionExitScript exitScript, InterceptorActionExceptionScript exceptionScript)
            {
                this.enterScript = enterScript;
                this.exitScript = exitScript;
                this.exceptionScript = exceptionScript;
            }
        }
    }
}
