package com.zendeno.core.session.mbean;

import com.zendeno.core.snapshot.ProfilingData;
import java.util.Set;

/**
 * The MBean domains of the profiled VM, the answer to an {@link MBeanDomainsRequest}: whether
 * they changed since the last answer and whether the list is complete.
 */
public class MBeanDomainsData extends ProfilingData {
    private final Set<String> domains;
    private final boolean changed;
    private final boolean complete;

    public MBeanDomainsData(Set<String> domains, boolean changed, boolean complete) {
        this.domains = domains;
        this.changed = changed;
        this.complete = complete;
    }

    public Set<String> getDomains() {
        return domains;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
