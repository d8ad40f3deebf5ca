package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The probes whose data changed since the agent's last update, each by its name; their views
 * then fetch what is new.
 */
public class ProbeUpdateMessage extends ProfilingData {

    /**
     * A probe whose data changed.
     */
    public static class ProbeUpdate {
        private final String probeName;

        public ProbeUpdate(String probeName) {
            this.probeName = probeName;
        }

        public String getProbeName() {
            return probeName;
        }
    }

    private final List<ProbeUpdate> updates = new ArrayList<ProbeUpdate>();

    public ProbeUpdateMessage() {
    }

    /**
     * Copied, so later changes to the caller's list do not reach the message.
     */
    public ProbeUpdateMessage(List<ProbeUpdate> updates) {
        this.updates.addAll(updates);
    }

    public List<ProbeUpdate> getUpdates() {
        return updates;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Cleared first, so that reading into a reused message does not keep the previous names.
        updates.clear();
        // A zero or negative count reads no updates.
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            updates.add(new ProbeUpdate(input.readUTF()));
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(updates.size());
        for (ProbeUpdate update : updates) {
            output.writeUTF(update.getProbeName());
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
