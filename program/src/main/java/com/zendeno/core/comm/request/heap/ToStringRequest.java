package com.zendeno.core.comm.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the toString() text of a batch of objects of the heap dump; the answer maps each
 * entry's key to its text (a {@link com.zendeno.core.comm.data.StringMapResult}).
 */
public class ToStringRequest implements CommandArguments {
    /**
     * entries and fullTexts are parallel lists: index i of each belongs to the same object, so
     * only add may grow them.
     */
    private final List<long[]> entries = new ArrayList<long[]>();
    private final List<Boolean> fullTexts = new ArrayList<Boolean>();

    public ToStringRequest() {
    }

    /**
     * @param objectId the object whose text is asked for
     * @param key what the text is answered under
     * @param fullText whether the whole text is asked for rather than its start
     */
    public void add(long objectId, long key, boolean fullText) {
        // Each entry is {objectId, key}: [0] is the object and [1] is what its text is answered
        // under.
        entries.add(new long[] {objectId, key});
        fullTexts.add(fullText);
    }

    public int size() {
        return entries.size();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeInt(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            output.writeLong(entries.get(i)[0]);
            output.writeLong(entries.get(i)[1]);
            output.writeBoolean(fullTexts.get(i));
        }
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        // Both lists are cleared first, so a reused request holds only what was read.
        entries.clear();
        fullTexts.clear();
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            long objectId = input.readLong();
            long key = input.readLong();
            add(objectId, key, input.readBoolean());
        }
    }
}
