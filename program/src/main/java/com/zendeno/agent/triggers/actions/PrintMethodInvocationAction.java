/*
 * Trigger action whose interceptor writes a text record of each intercepted method entry, normal
 * exit and exception exit to TriggerLog.out. The printStackTrace attribute, false by default, adds
 * the current call stack to each entry record. Entry records show the declaring class, method,
 * signature, receiving object and arguments; exit records show the method details with the return
 * value or throwable.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.probe.InterceptorProbeAdapter;
import com.zendeno.agent.triggers.TriggerLog;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class PrintMethodInvocationAction extends InvokeInterceptorAction
{
    public PrintMethodInvocationAction(XMLElement e)
    {
        // The attribute is read once here; the interceptor is handed to InvokeInterceptorAction,
        // which builds the instrumentation target from it.
        super(new Interceptor(e.getBooleanAttribute("printStackTrace", false)));
    }

    private static class Interceptor extends InterceptorProbeAdapter
    {
        private boolean printStackTrace;

        public Interceptor(boolean printStackTrace)
        {
            this.printStackTrace = printStackTrace;
        }

        @Override
        public void interceptionEnter(InterceptorContext context, Object enhancedObject, Class clazz, String declaringClass, String method, String methodSignature, Object args[])
        {
            TriggerLog.out.println("trigger method enter:");
            TriggerLog.out.println("  declaringClass " + declaringClass);
            TriggerLog.out.println("  methodName " + method);
            TriggerLog.out.println("  methodSignature " + methodSignature);
            TriggerLog.out.println("  object " + enhancedObject);
            // Arrays.toString also accepts a null args array.
            TriggerLog.out.println("  parameters " + Arrays.toString(args));
            // The stack comes from a new Exception, so it shows the thread's call path at the
            // interception point with the interceptor's own frames on top; it is rendered into a
            // string first and printed in one call.
            if (printStackTrace)
            {
                TriggerLog.out.println("  stack trace: ");
                StringWriter w = new StringWriter();
                new Exception("Stack trace").printStackTrace(new PrintWriter(w, true));
                TriggerLog.out.print(w.toString());
            }
            // The blank line separates entry records; exit records end without one.
            TriggerLog.out.println();
        }

        @Override
        public void interceptionExit(InterceptorContext context, Class caller, String declaringClass, String method, String methodSignature, Object returnValue)
        {
            TriggerLog.out.println("trigger method exit:");
            TriggerLog.out.println("  declaringClass " + declaringClass);
            TriggerLog.out.println("  methodName " + method);
            TriggerLog.out.println("  methodSignature " + methodSignature);
            TriggerLog.out.println("  return value " + returnValue);
        }

        @Override
        public void interceptionExceptionExit(InterceptorContext context, Class caller, String declaringClass, String method, String methodSignature, Throwable throwable)
        {
            TriggerLog.out.println("trigger method exception exit:");
            TriggerLog.out.println("  declaringClass " + declaringClass);
            TriggerLog.out.println("  methodName " + method);
            TriggerLog.out.println("  methodSignature " + methodSignature);
            TriggerLog.out.println("  throwable " + throwable);
        }

        public InterceptionMethod[] getInterceptionMethods()
        {
            return null;
        }
    }
}
