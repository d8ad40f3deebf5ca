package com.zendeno.core.monitor;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stack traces that monitor events refer to by id, each the method ids of its frames from the
 * top of the stack down.
 */
public class StackSource {

    /**
     * One shared empty array is returned for every unknown id, so callers must not write into it.
     */
    private static final long[] NO_FRAMES = new long[0];

    /**
     * Insertion order is kept, so write emits the stacks in the order read received them.
     */
    private final Map<Integer, long[]> stacks = new LinkedHashMap<>();

    /**
     * The frames of the stack, none for an unknown id (no stack was recorded).
     */
    public long[] getStack(int id) {
        long[] stack = stacks.get(id);
        return stack != null ? stack : NO_FRAMES;
    }

    public void read(AgentInput input) throws IOException {
        // Reading replaces all stacks. A duplicate id keeps its last frames but its first
        // position.
        stacks.clear();
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            int id = input.readInt();
            // A negative frame count throws NegativeArraySizeException.
            long[] frames = new long[input.readInt()];
            for (int j = 0; j < frames.length; j++) {
                frames[j] = input.readLong();
            }
            stacks.put(id, frames);
        }
    }

    public void write(AgentOutput output) throws IOException {
        output.writeInt(stacks.size());
        for (Map.Entry<Integer, long[]> entry : stacks.entrySet()) {
            output.writeInt(entry.getKey());
            output.writeInt(entry.getValue().length);
            for (long frame : entry.getValue()) {
                output.writeLong(frame);
            }
        }
    }
}
