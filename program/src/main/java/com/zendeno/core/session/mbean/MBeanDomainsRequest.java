package com.zendeno.core.session.mbean;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * Asks the profiled VM for the domains and object names of its MBeans; the answer is an
 * {@link MBeanDomainsData}. Sent with {@code MBEAN_LIST}.
 */
public class MBeanDomainsRequest implements CommandArguments {
    /**
     * False asks only for the changes since the last answer.
     */
    private boolean full;

    /**
     * @param full whether all domains are sent, not only the changes since the last answer
     */
    public MBeanDomainsRequest(boolean full) {
        this.full = full;
    }

    /**
     * Used for reading.
     */
    public MBeanDomainsRequest() {
    }

    /**
     * One boolean is the whole request; read takes it back the same way for any version.
     */
    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeBoolean(full);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        full = input.readBoolean();
    }
}
