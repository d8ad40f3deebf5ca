package com.zendeno.core.model;

import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;

import java.io.IOException;

/**
 * Where request tracking continued a call: the kind of hand-over (the concurrency probe's type
 * code: 1 thread start, 2 executors, 3 AWT, 4 SWT, 5 RMI, 6 remote EJB) and the call path to the
 * execution site, a tree that follows the first child of each node from its root.
 */
public class ExecutionSite {

    private int type;
    private InvocationFilter root = new InvocationFilter();

    public int getType() {
        return type;
    }

    public InvocationFilter getRoot() {
        return root;
    }

    /**
     * Reads the site as the agent sends it: the type code, then the path in the call tree layout.
     */
    public void read(AgentDataReader reader) throws IOException {
        type = reader.readInt();
        // A new root, not the old one refilled, so a caller holding the previous root keeps it
        // unchanged.
        root = new InvocationFilter();
        root.readFrom(reader, null);
    }

    public void write(AgentDataWriter writer) throws IOException {
        // Same order as read expects: the type code first, then the tree.
        writer.writeInt(type);
        root.writeTree(writer);
    }
}
