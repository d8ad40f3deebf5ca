/*
 * Action that logs every intercepted method enter, normal exit and exception exit to
 * TriggerLog.out. The constructor reads the printStackTrace attribute and hands a private
 * interceptor to the InvokeInterceptorAction constructor, which builds the instrumentation target
 * from it.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.probe.a_2;
import com.zendeno.agent.triggers.TriggerLog;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class PrintMethodInvocationAction extends InvokeInterceptorAction
{
  public PrintMethodInvocationAction(XMLElement actionElem)
  {
    super(new Interceptor(actionElem.getBooleanAttribute("printStackTrace", false)));
  }

  private static class Interceptor extends a_2
  {
    private boolean printStackTrace;

    public Interceptor(boolean printStackTrace)
    {
      this.printStackTrace = printStackTrace;
    }

    public void interceptionEnter(InterceptorContext ctx, Object object, Class accessClazz, String declaringClass, String methodName,
        String methodSignature, Object[] params)
    {
      TriggerLog.out.println("trigger method enter:");
      TriggerLog.out.println("  declaringClass " + declaringClass);
      TriggerLog.out.println("  methodName " + methodName);
      TriggerLog.out.println("  methodSignature " + methodSignature);
      TriggerLog.out.println("  object " + object);
      // A null params array prints as an empty list instead of the string null.
      TriggerLog.out.println("  parameters " + Arrays.asList(params != null ? params : new Object[0]));
      // The trace comes from an Exception created here, so its top frame is interceptionEnter,
      // followed by the frames that led to the intercepted call.
      if (printStackTrace)
      {
        TriggerLog.out.println("  stack trace: ");
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw, true);
        new Exception("Stack trace").printStackTrace(out);
        TriggerLog.out.print(sw.toString());
      }
      // The blank line closes an enter entry; the exit callbacks below do not print one.
      TriggerLog.out.println();

    }

    public void interceptionExit(InterceptorContext ctx, Class accessClazz, String declaringClass, String methodName, String methodSignature,
        Object returnValue)
    {
      TriggerLog.out.println("trigger method exit:");
      TriggerLog.out.println("  declaringClass " + declaringClass);
      TriggerLog.out.println("  methodName " + methodName);
      TriggerLog.out.println("  methodSignature " + methodSignature);
      TriggerLog.out.println("  return value " + returnValue);
    }

    public void interceptionExceptionExit(InterceptorContext ctx, Class accessClazz, String declaringClass, String methodName,
        String methodSignature, Throwable exception)
    {
      TriggerLog.out.println("trigger method exception exit:");
      TriggerLog.out.println("  declaringClass " + declaringClass);
      TriggerLog.out.println("  methodName " + methodName);
      TriggerLog.out.println("  methodSignature " + methodSignature);
      TriggerLog.out.println("  throwable " + exception);
    }

    public InterceptionMethod[] getInterceptionMethods()
    {
      return null;
    }
  }
}
