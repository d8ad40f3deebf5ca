package com.zendeno.core.protocol.results;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Objects of the heap dump that the heap walker adds to the set it shows, by their ids.
 */
public class ObjectIdListEvent extends ProfilingData {
    private final List<Long> objectIds = new ArrayList<Long>();

    public ObjectIdListEvent() {
    }

    public ObjectIdListEvent(List<Long> objectIds) {
        // Copies the ids, so later changes to the caller's list don't reach the event.
        this.objectIds.addAll(objectIds);
    }

    /**
     * The live list: changes to it show in what write() sends.
     */
    public List<Long> getObjectIds() {
        return objectIds;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Cleared first so a reused event doesn't keep old ids; a count of zero or less leaves it
        // empty.
        objectIds.clear();
        for (int i = input.readInt(); i > 0; i--) {
            objectIds.add(input.readLong());
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(objectIds.size());
        for (long id : objectIds) {
            output.writeLong(id);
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
