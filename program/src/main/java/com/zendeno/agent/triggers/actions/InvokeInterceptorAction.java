/*
 * Trigger action that only carries an instrumentation target built around an interceptor probe;
 * execute does nothing, so the work is done by the probe once the target is instrumented. The
 * probe comes either from the class named by the className attribute, instantiated through the
 * system class loader inside doPrivileged, or from a subclass constructor. The registry supplies
 * the target, with an InterceptorInstrumentationTarget as fallback.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.probe.target.InterceptorInstrumentationTarget;
import com.zendeno.agent.probe.target.InstrumentationTarget;
import com.zendeno.agent.probe.ProbeRegistry;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.api.agent.probe.InterceptorProbe;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class InvokeInterceptorAction extends TriggerAction
{
    private InstrumentationTarget instrumentationTarget;

    public InvokeInterceptorAction(XMLElement e)
    {
        final String className = e.getStringAttribute("className");
        // Without className, or when instantiation fails, the target stays null. Only checked
        // exceptions arrive wrapped in PrivilegedActionException; a ClassCastException from the
        // cast propagates out of the constructor.
        if (className != null)
        {
            try
            {
                InterceptorProbe probe = AccessController.doPrivileged(new PrivilegedExceptionAction<InterceptorProbe>()
                {
                    public InterceptorProbe run() throws Exception
                    {
                        return (InterceptorProbe)Class.forName(className, true, ClassLoader.getSystemClassLoader()).newInstance();
                    }
                });
                initInstrumentationTarget(probe);
            }
            catch (PrivilegedActionException e1)
            {
                System.err.println("ZendeNo> Could not instantiate probe " + className);
                System.err.println("ZendeNo> " + e1);
            }
        }
    }

    private void initInstrumentationTarget(InterceptorProbe interceptorProbe)
    {
        instrumentationTarget = ProbeRegistry.createInstrumentationTarget(interceptorProbe);
        if (instrumentationTarget == null)
            instrumentationTarget = new InterceptorInstrumentationTarget(interceptorProbe, 0);
    }

    protected InvokeInterceptorAction(InterceptorProbe interceptorProbe)
    {
        initInstrumentationTarget(interceptorProbe);
    }

    @Override
    public void execute()
    {
    }

    @Override
    public boolean isTopLevelOnly()
    {
        return true;
    }

    public InstrumentationTarget getInstrumentationTarget()
    {
        return instrumentationTarget;
    }
}
