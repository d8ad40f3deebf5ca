package com.zendeno.core.comm.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.command.request.heap.CumulativeIncomingRequest;
import com.zendeno.core.model.ObjectRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The heap walker's request for the cumulated incoming references of a data set: also through
 * the objects that only hold references (deep), down to a percentage of the retained size,
 * without the references from the given objects, and with or without weak references.
 */
public class IncomingReferencesRequest extends CumulativeIncomingRequest {
    private boolean deep;
    private int percentage;
    private List<ObjectRef> ignoredReferences = new ArrayList<ObjectRef>();
    private boolean includeWeakReferences;

    public IncomingReferencesRequest() {
        super(0);
    }

    public IncomingReferencesRequest(int dataSetIndex, boolean deep, int percentage, List<ObjectRef> ignoredReferences,
                                     boolean includeWeakReferences) {
        super(dataSetIndex);
        this.deep = deep;
        this.percentage = percentage;
        // A null list ignores no references. The refs are added to this request's own list.
        if (ignoredReferences != null) {
            this.ignoredReferences.addAll(ignoredReferences);
        }
        this.includeWeakReferences = includeWeakReferences;
    }

    public boolean isDeep() {
        return deep;
    }

    public int getPercentage() {
        return percentage;
    }

    public List<ObjectRef> getIgnoredReferences() {
        // Returns the live list, so whatever a caller changes in it is what write sends.
        return ignoredReferences;
    }

    public boolean isIncludeWeakReferences() {
        return includeWeakReferences;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        deep = input.readBoolean();
        percentage = input.readInt();
        // A fresh list, so reading never adds to refs left over from before. Each ref travels as
        // its id alone.
        ignoredReferences = new ArrayList<ObjectRef>();
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            ignoredReferences.add(new ObjectRef(input.readLong()));
        }
        includeWeakReferences = input.readBoolean();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // After the parent's set come deep, percentage, the count and ids, then the weak flag
        // last. Read keeps the same order, so a new field goes at the same place in both.
        super.write(output, version);
        output.writeBoolean(deep);
        output.writeInt(percentage);
        output.writeInt(ignoredReferences.size());
        for (ObjectRef reference : ignoredReferences) {
            output.writeLong(reference.getId());
        }
        output.writeBoolean(includeWeakReferences);
    }
}
