/*
 * Action that instantiates an interceptor probe by class name and keeps an instrumentation target
 * for it. execute does nothing, so the action's effect comes through getInstrumentationTarget. The
 * class is loaded through the system class loader inside a privileged block. A missing className
 * attribute leaves the target null, and a checked failure while creating the probe is printed to
 * System.err.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.probe.e.a;
import com.zendeno.agent.probe.e.g;
import com.zendeno.agent.probe.r;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.api.agent.probe.InterceptorProbe;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class InvokeInterceptorAction extends TriggerAction
{
  private g instrumentationTarget;

  public InvokeInterceptorAction(XMLElement actionElem)
  {
    final String className = actionElem.getStringAttribute("className");
    if (className == null)
      return;
    try
    {
      InterceptorProbe obj = AccessController.doPrivileged(new PrivilegedExceptionAction<InterceptorProbe>()
      {
        public InterceptorProbe run() throws Exception
        {
          // The class is initialized, and newInstance needs an accessible no-argument constructor.
          return (InterceptorProbe) Class.forName(className, true, ClassLoader.getSystemClassLoader()).newInstance();
        }
      });
      initInstrumentationTarget(obj);
    } catch (PrivilegedActionException e)
    {
      System.err.println("ZendeNo> Could not instantiate probe " + className);
      System.err.println("ZendeNo> " + e);
    }
  }

  private void initInstrumentationTarget(InterceptorProbe obj)
  {
    // When r.a yields null for the probe, a new a(obj, 0) is used instead, so a created probe
    // always ends up with a target.
    instrumentationTarget = r.a(obj);
    if (instrumentationTarget == null)
    {
      instrumentationTarget = new a(obj, 0);
    }
  }

  protected InvokeInterceptorAction(InterceptorProbe obj)
  {
    initInstrumentationTarget(obj);
  }

  public void execute()
  {
  }

  public g getInstrumentationTarget()
  {
    return instrumentationTarget;
  }

  /**
   * True for this type and for any subclass that does not override it.
   */
  public boolean isTopLevelOnly()
  {
    return true;
  }
}
