package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.CommandType;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;

/**
 * Bookmarks that the agent adds to the session's time line (recordings switched, heap dumps,
 * snapshots saved): each its kind and its time in milliseconds since the session started.
 */
public class StatsUpdateMessage extends ProfilingData {
    private ProfilingCommand[] commands = new ProfilingCommand[0];

    public StatsUpdateMessage() {
    }

    public StatsUpdateMessage(ProfilingCommand... commands) {
        // Copied, so later changes to the caller's array do not reach the message. getCommands,
        // however, hands out the held array.
        this.commands = commands.clone();
    }

    public ProfilingCommand[] getCommands() {
        return commands;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // A negative count throws NegativeArraySizeException.
        commands = new ProfilingCommand[input.readInt()];
        for (int i = 0; i < commands.length; i++) {
            // Kinds travel as the ordinal of CommandType, so reordering its constants changes what
            // the data means. An unknown byte throws ArrayIndexOutOfBoundsException.
            CommandType kind = CommandType.values()[input.readUnsignedByte()];
            commands[i] = new ProfilingCommand(kind, input.readInt());
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(commands.length);
        for (ProfilingCommand command : commands) {
            output.writeByte(command.getKind().ordinal());
            output.writeInt(command.getTime());
        }
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
