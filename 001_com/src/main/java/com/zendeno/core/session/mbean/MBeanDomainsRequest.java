package com.zendeno.core.session.mbean;

/**
 * Asks the profiled VM for the domains and object names of its MBeans; the answer is an
 * {@link MBeanDomainsData}.
 */
public class MBeanDomainsRequest {
    private final boolean full;

    /**
     * @param full whether all domains are sent, not only the changes since the last answer
     */
    public MBeanDomainsRequest(boolean full) {
        this.full = full;
    }
}
