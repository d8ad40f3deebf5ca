package com.zendeno.core.session.mbean;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

/**
 * The MBean domains of the profiled VM, the answer to an {@link MBeanDomainsRequest}: whether
 * they changed since the last answer and whether the list is complete. Read from the agent's answer
 * to {@code MBEAN_LIST}: the two flags, then the count of the object names and each name as a UTF
 * string.
 */
public class MBeanDomainsData extends ProfilingData {
    private Set<String> domains;
    private boolean changed;
    private boolean complete;

    /**
     * Used for reading.
     */
    public MBeanDomainsData() {
    }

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

    /**
     * The two flags come before the names, in the order write puts them, and the count is an int.
     */
    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        changed = input.readBoolean();
        complete = input.readBoolean();
        // A TreeSet keeps the domains sorted by name and keeps a repeated name only once.
        domains = new TreeSet<String>();
        // Counts down from the count read; zero or a negative count reads no names and leaves the
        // set empty.
        for (int i = input.readInt(); i > 0; i--) {
            domains.add(input.readUTF());
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeBoolean(changed);
        output.writeBoolean(complete);
        // The count is the set's size, so a set made with null domains cannot be written.
        output.writeInt(domains.size());
        for (String domain : domains) {
            output.writeUTF(domain);
        }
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
