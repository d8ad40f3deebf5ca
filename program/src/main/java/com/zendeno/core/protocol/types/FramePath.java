package com.zendeno.core.protocol.types;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.calltree.InvocationRecord;
import com.zendeno.core.model.InvocationNode;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A call tree node for the agent: the keys of the nodes on its path from the root, each its method
 * id and line. A recorded invocation that the call tree jumps to is one.
 */
public class FramePath implements CommandArguments, InvocationRecord {
    /**
     * Starts empty rather than null, so writing an instance made with the no-argument constructor
     * sends a count of 0.
     */
    private List<InvocationNode> frames = new ArrayList<InvocationNode>();

    public FramePath() {
    }

    public FramePath(List<InvocationNode> frames) {
        // The list is kept as given, not copied, so later changes to it show in what is written.
        this.frames = frames;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        writeFrames(output, frames);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        // The frames read replace the whole list, whatever it held before.
        frames = readFrames(input);
    }

    /** Writes the frames; null (no frames, as a call tree model without a root path has) as none. */
    public static void writeFrames(DataOutput output, List<InvocationNode> frames) throws IOException {
        frames = frames == null ? new ArrayList<InvocationNode>() : frames;
        // Each frame takes 10 bytes after the 4-byte count: 3 frames make 4 + 3 * 10 = 34 bytes.
        output.writeInt(frames.size());
        for (InvocationNode frame : frames) {
            output.writeLong(frame.getId());
            // writeShort keeps only the low 16 bits, so a line must fit in a short to read back
            // unchanged.
            output.writeShort(frame.getLine());
        }
    }

    public static List<InvocationNode> readFrames(DataInput input) throws IOException {
        // The count comes from the stream as is; a negative count makes the ArrayList constructor
        // throw.
        int count = input.readInt();
        List<InvocationNode> frames = new ArrayList<InvocationNode>(count);
        for (int i = 0; i < count; i++) {
            frames.add(new InvocationNode(input.readLong(), input.readShort()));
        }
        return frames;
    }
}
