package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * Asks for a shortest path of references from one object to another, with the search options of
 * the reference graph's path finder (by default: any depth, one path, all kinds of references).
 */
public class PathBetweenRequest extends SingleIdRequest {
    private long targetId;
    /**
     * -1 lets the path finder search at any depth.
     */
    private int maxDepth = -1;
    private boolean includeWeak = true;
    private boolean includeSoft = true;
    /**
     * One path is searched unless a caller asks for more.
     */
    private int maxPaths = 1;
    private boolean includeStatic = true;

    public PathBetweenRequest(long sourceId, long targetId) {
        super(sourceId);
        this.targetId = targetId;
    }

    public PathBetweenRequest(long sourceId, long targetId, int maxDepth, boolean includeWeak, boolean includeSoft,
                              int maxPaths, boolean includeStatic) {
        // Chains to the two-id constructor, then overrides every option.
        this(sourceId, targetId);
        this.maxDepth = maxDepth;
        this.includeWeak = includeWeak;
        this.includeSoft = includeSoft;
        this.maxPaths = maxPaths;
        this.includeStatic = includeStatic;
    }

    public long getTargetId() {
        return targetId;
    }

    /** The longest path searched, -1 for any. */
    public int getMaxDepth() {
        return maxDepth;
    }

    public boolean isIncludeWeak() {
        return includeWeak;
    }

    public boolean isIncludeSoft() {
        return includeSoft;
    }

    public int getMaxPaths() {
        return maxPaths;
    }

    public boolean isIncludeStatic() {
        return includeStatic;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        // Reads what follows the source id, which the superclass reads, in the order write sends
        // it: target, depth, weak, soft, paths, static.
        super.read(input, version);
        targetId = input.readLong();
        maxDepth = input.readInt();
        includeWeak = input.readBoolean();
        includeSoft = input.readBoolean();
        maxPaths = input.readInt();
        includeStatic = input.readBoolean();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeLong(targetId);
        output.writeInt(maxDepth);
        output.writeBoolean(includeWeak);
        output.writeBoolean(includeSoft);
        output.writeInt(maxPaths);
        output.writeBoolean(includeStatic);
    }
}
