package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * Asks for a shortest path of references from a GC root to an object. The session's search
 * options follow the object's id: the path type, whether all roots are looked for, whether
 * finalizer references are left out and whether threads count; the analysis finds one shortest
 * path and reads none of them yet.
 */
public class PathToRootRequest extends SingleIdRequest {
    private int pathType;
    private boolean findAll;
    private boolean ignoreFinalizers;
    private boolean includeThreads;

    /**
     * Leaves pathType at 0 and every flag false, Java's defaults for these fields.
     */
    public PathToRootRequest(long id) {
        super(id);
    }

    public PathToRootRequest(long id, int pathType, boolean findAll, boolean ignoreFinalizers, boolean includeThreads) {
        super(id);
        this.pathType = pathType;
        this.findAll = findAll;
        this.ignoreFinalizers = ignoreFinalizers;
        this.includeThreads = includeThreads;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // These fields follow the object id in a fixed order, so read and write must change
        // together.
        pathType = input.readInt();
        findAll = input.readBoolean();
        ignoreFinalizers = input.readBoolean();
        includeThreads = input.readBoolean();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(pathType);
        output.writeBoolean(findAll);
        output.writeBoolean(ignoreFinalizers);
        output.writeBoolean(includeThreads);
    }
}
