package com.zendeno.core.protocol.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.comm.requests.ProfileSession;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.filter.FilterSet;
import com.zendeno.core.protocol.types.FramePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A call tree request of the cumulated analyses: made in a session of the GUI, without the methods
 * and sub-trees that the view has removed (written first, as {@code CallGraphRequest} writes them:
 * the method ids, then each removed path of node keys).
 */
public abstract class ProfileRequest implements CommandArguments {
    private ProfileSession session;
    /**
     * Starts empty so write() works before setSettings is called; read() replaces it.
     */
    private FilterSet settings = new FilterSet();

    /**
     * The session the analysis is made in; it stays on the GUI's side.
     */
    public void setSession(ProfileSession session) {
        this.session = session;
    }

    /**
     * What the view has removed from its tree.
     */
    public void setSettings(FilterSet settings) {
        this.settings = settings;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeInt(settings.getMethodIds().size());
        for (Long methodId : settings.getMethodIds()) {
            output.writeLong(methodId);
        }
        output.writeInt(settings.getPaths().size());
        for (List<InvocationNode> path : settings.getPaths()) {
            FramePath.writeFrames(output, path);
        }
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        settings = new FilterSet();
        // Counts down from the count read, so a count of zero or less reads nothing.
        for (int i = input.readInt(); i > 0; i--) {
            settings.addInvocationId(input.readLong());
        }
        for (int i = input.readInt(); i > 0; i--) {
            settings.addInvocations(FramePath.readFrames(input));
        }
    }

    /**
     * Thread ids as a count and the ids, -1 for all threads (null).
     */
    protected static void writeThreadIds(AgentOutput output, Set<Long> threadIds) throws IOException {
        output.writeInt(threadIds == null ? -1 : threadIds.size());
        if (threadIds != null) {
            for (Long threadId : threadIds) {
                output.writeLong(threadId);
            }
        }
    }

    protected static Set<Long> readThreadIds(AgentInput input) throws IOException {
        int count = input.readInt();
        // A negative count gives null and the loop below doesn't run; LinkedHashSet keeps the
        // written order.
        Set<Long> threadIds = count < 0 ? null : new LinkedHashSet<Long>();
        for (int i = 0; i < count; i++) {
            threadIds.add(input.readLong());
        }
        return threadIds;
    }

    /**
     * A method filter tree, or none: whether there is one, then each node as
     * {@link InvocationFilter#accept} lays it out (1, its children, 0, its method id and line).
     */
    public static void writeFilter(AgentOutput output, InvocationFilter filter) throws IOException {
        output.writeBoolean(filter != null);
        if (filter != null) {
            writeNode(output, filter);
        }
    }

    /**
     * Reads the root's leading 1 here, because readNode starts after it.
     */
    public static InvocationFilter readFilter(AgentInput input) throws IOException {
        if (!input.readBoolean()) {
            return null;
        }
        if (input.readByte() != 1) {
            // Anything but 1 after the presence flag means the stream isn't at a filter tree.
            throw new IOException("no method filter node");
        }
        return readNode(input);
    }

    /**
     * Example: a root with one leaf child is written as 1, 1, 0, child id, child line, 0, root id,
     * root line.
     */
    private static void writeNode(AgentOutput output, InvocationFilter node) throws IOException {
        output.writeByte(1);
        for (int i = 0; i < node.getChildCount(); i++) {
            writeNode(output, node.getChildAt(i));
        }
        output.writeByte(0);
        node.ensureData();
        // A null id is written as 0.
        output.writeId(node.getData().getId() == null ? 0 : node.getData().getId());
        output.writeShort(node.getData().getLine());
    }

    /**
     * Reads a node after its leading 1: its children up to the 0, then its key.
     */
    private static InvocationFilter readNode(AgentInput input) throws IOException {
        List<InvocationFilter> children = new ArrayList<InvocationFilter>();
        while (input.readByte() == 1) {
            children.add(readNode(input));
        }
        // The children come before the node's own id and line, which follow the 0 that ends the
        // loop.
        InvocationFilter node = new InvocationFilter(input.readId(), input.readShort());
        // Children are appended in the order they were written.
        for (InvocationFilter child : children) {
            node.appendChild(child);
        }
        return node;
    }

    /**
     * The keys of the given nodes, none for null.
     */
    public static List<InvocationNode> keys(List<InvocationFilter.ProfileTreeData> nodes) {
        List<InvocationNode> keys = new ArrayList<InvocationNode>();
        if (nodes != null) {
            for (InvocationFilter.ProfileTreeData node : nodes) {
                keys.add(new InvocationNode(node));
            }
        }
        return keys;
    }
}
