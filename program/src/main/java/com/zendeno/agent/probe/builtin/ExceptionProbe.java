package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.ZendeNoThreadManager;
import com.zendeno.agent.probe.BaseProbe;
import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.agent.util.InterceptionMethodBuilder;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * The built-in probe for exceptions: every throwable that is created becomes an event, described by
 * its class. Throwables fill in their stack trace when they are created, with the throwable fully
 * typed.
 */
public class ExceptionProbe extends BaseProbe {

    @Override
    public ProbeMetaData getMetaData() {
        // No payload is kept; each exception is only an event named by its class.
        return ProbeMetaData.create("Exceptions").payload(false).events(true);
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // fillInStackTrace runs from Throwable's constructors on the object being built, so
        // getClass then yields the concrete exception class rather than Throwable.
        return new InterceptionMethod[]{new InterceptionMethodBuilder("java/lang/Throwable", "fillInStackTrace", "()Ljava/lang/Throwable;", SUBTYPE_METHOD)};
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // object is the throwable being filled in; a null receiver records nothing.
        if (object != null && contextImpl.isRecording()) {
            contextImpl.addEvent(new ProbeEvent(contextImpl.getProbeId(), 0, object.getClass().getName(), System.nanoTime(), 0,
                    ZendeNoThreadManager.getZendeNoThreadManager().threadId, null));
        }
    }
}
