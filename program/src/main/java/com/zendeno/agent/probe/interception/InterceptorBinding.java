package com.zendeno.agent.probe.interception;

import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.target.InterceptorInstrumentationTarget;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.InterceptorProbe;

/**
 * Binds an interceptor that is not a probe of its own to an interception ID, optionally within the
 * context of the probe that it records for.
 */
public class InterceptorBinding extends InterceptorInstrumentationTarget {
    private final ProbeContext2 probeContext;

    public InterceptorBinding(InterceptorProbe interceptor, int id) {
        this(interceptor, null, id);
    }

    public InterceptorBinding(InterceptorProbe interceptor, ProbeContext2 probeContext, int id) {
        super(interceptor, id);
        this.probeContext = probeContext;
    }

    @Override
    protected InterceptorContext getContext() {
        // When no probe context was given, as with the two-argument constructor, the binding
        // itself is the interceptor's context.
        return probeContext != null ? probeContext : this;
    }
}
