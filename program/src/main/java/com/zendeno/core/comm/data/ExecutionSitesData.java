package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.calltree.InvocationRecord;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The agent's answer to `GET_EXECUTION_SITES`: the recorded invocations of the execution site
 * that the request names, each the path of its call tree node.
 */
public class ExecutionSitesData extends ProfilingData {
    private List<InvocationRecord> records = new ArrayList<InvocationRecord>();

    public ExecutionSitesData() {
    }

    public ExecutionSitesData(List<InvocationRecord> records) {
        // The caller's list is kept, not copied, so later changes to it show here.
        this.records = records;
    }

    public List<InvocationRecord> getRecords() {
        return records;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        int count = input.readInt();
        records = new ArrayList<InvocationRecord>(count);
        for (int i = 0; i < count; i++) {
            // Each record is read as a FramePath, the only kind of record this format reads.
            FramePath path = new FramePath();
            path.read(input, version);
            records.add(path);
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(records.size());
        // Every record must be a FramePath to be written, otherwise the cast throws
        // ClassCastException.
        for (InvocationRecord record : records) {
            ((FramePath) record).write(output, version);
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
