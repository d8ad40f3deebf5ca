package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.probe.Probe;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The probes that the agent knows, by name, in the order it sent them.
 */
public class ProbesMessage extends ProfilingData {
    /**
     * Insertion order keeps the agent's order. A repeated name replaces the earlier probe and
     * keeps its place.
     */
    private final Map<String, Probe> probes = new LinkedHashMap<String, Probe>();

    public ProbesMessage() {
    }

    public ProbesMessage(Iterable<Probe> probes) {
        for (Probe probe : probes) {
            this.probes.put(probe.getName(), probe);
        }
    }

    public Map<String, Probe> getProbes() {
        return probes;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        probes.clear();
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            String name = input.readUTF();
            // Only names travel, so a probe that is read back has nothing but its name.
            probes.put(name, new Probe(name));
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(probes.size());
        for (String name : probes.keySet()) {
            output.writeUTF(name);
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
