package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Asks for a page of the incoming or outgoing references of an object: of the first limit
 * references, the last maxItems, optionally only those to or from the given objects.
 */
public class ReferencesRequest extends SingleIdRequest {
    private int limit;
    private int maxItems;
    private boolean sorted;
    private List<Long> filterIds;

    /**
     * Asks for count references from startIndex on.
     * @param sorted the references view's standard filter: incoming references sorted, strong ones first
     * @param filterIds the objects that the references are restricted to, or null for all
     */
    public ReferencesRequest(long id, boolean sorted, Collection<Long> filterIds, int startIndex, int count) {
        super(id);
        // The agent takes the references up to limit and sends the last maxItems of them. For
        // example, startIndex 100 and count 50 give limit 150 and maxItems 50: the references at
        // indices 100 to 149.
        this.limit = startIndex + count;
        this.maxItems = count;
        this.sorted = sorted;
        // The filter is copied, so later changes to the caller's collection do not alter the
        // request. Null stays null and means all references.
        this.filterIds = filterIds == null ? null : new ArrayList<Long>(filterIds);
    }

    public int getLimit() {
        return limit;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public boolean isSorted() {
        return sorted;
    }

    public List<Long> getFilterIds() {
        return filterIds;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        limit = input.readInt();
        maxItems = input.readInt();
        sorted = input.readBoolean();
        filterIds = input.readBoolean() ? DataSetRequest.readIds(input) : null;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(limit);
        output.writeInt(maxItems);
        output.writeBoolean(sorted);
        // The flag tells a null filter (all references) apart from an empty one. read checks it
        // before it reads any ids.
        output.writeBoolean(filterIds != null);
        if (filterIds != null) {
            DataSetRequest.writeIds(output, filterIds);
        }
    }
}
