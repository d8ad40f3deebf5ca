package com.zendeno.agent.probe.builtin.persistence;

import com.zendeno.agent.probe.InterceptorProbeAdapter;

/**
 * An interceptor of the persistence probe.
 */
public class ThirdPersistenceInterceptor extends InterceptorProbeAdapter {
    private final PersistenceProbe persistenceProbe;
    /**
     * Whether queries that differ only in their parameters are recorded as one.
     */
    private final boolean mergeSqlParams;

    public ThirdPersistenceInterceptor(PersistenceProbe persistenceProbe, boolean mergeSqlParams) {
        this.persistenceProbe = persistenceProbe;
        this.mergeSqlParams = mergeSqlParams;
    }
}
