package com.zendeno.core.model;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * One traced method entry or exit of the call tracer: the thread, the method, the time and whether
 * the method was left.
 */
public class CallTrace {

    private long threadId;
    private long methodId;
    private long time;
    private boolean exit;

    public long getThreadId() {
        return threadId;
    }

    public long getMethodId() {
        return methodId;
    }

    public long getTime() {
        return time;
    }

    public boolean isExit() {
        return exit;
    }

    public void read(AgentInput input) throws IOException {
        // Read in the order that write uses: thread id, method id, time, exit flag. Changing one
        // side alone breaks the stream.
        threadId = input.readId();
        methodId = input.readId();
        time = input.readLong();
        exit = input.readBoolean();
    }

    public void write(AgentOutput output) throws IOException {
        output.writeId(threadId);
        output.writeId(methodId);
        output.writeLong(time);
        output.writeBoolean(exit);
    }
}
