package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.FilterAction;
import com.zendeno.session.filter.ClassFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Switches CPU or allocation recording on or off (a {@link BooleanRequest}, so the connection's
 * recording state follows it), with the session's filters that the recording applies: each class
 * pattern with its action, as {@link ViewFilterRequest} sends them.
 */
public class RecordingRequest extends BooleanRequest {
    private final List<FilterAction.FilterRule> filters = new ArrayList<FilterAction.FilterRule>();

    public RecordingRequest() {
    }

    public RecordingRequest(boolean enabled, List<? extends FilterAction.FilterRule> filters) {
        super(enabled);
        // A null list sends no filters. The rules are added to this request's own list, so later
        // changes to the caller's list don't reach it.
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The parent's enabled flag comes first, and read takes it back before the filters.
        super.write(output, version);
        output.writeInt(filters.size());
        for (FilterAction.FilterRule filter : filters) {
            output.writeUTF(filter.getPattern());
            // The action goes as its ordinal in one byte and is read back through values(), so
            // reordering FilterAction changes what is sent.
            output.writeByte(filter.getAction().ordinal());
        }
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        filters.clear();
        for (int i = input.readInt(); i > 0; i--) {
            String pattern = input.readUTF();
            // Rules read back are always ClassFilters, whatever type was written.
            filters.add(new ClassFilter(FilterAction.values()[input.readUnsignedByte()], pattern));
        }
    }
}
