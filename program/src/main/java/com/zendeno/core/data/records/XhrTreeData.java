package com.zendeno.core.data.records;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.api.platform.structures.Payload;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.NodeBase;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.Iterator;

/**
 * The agent's answer to {@code GET_JAVA_SCRIPT_TREE}: the XHR calls recorded in the browser, as a
 * call tree whose nodes carry payloads ({@link NodeBase}), as the payload call trees do. A node
 * with a payload stands for the call its first payload names; a node without one stands for its
 * data. A call that was handled in this JVM has recorded calls (a count); in the recorded scope
 * only those are shown.
 */
public class XhrTreeData extends ProfilingData {

    /**
     * Makes the nodes of the tree a view shows.
     */
    public interface NodeFactory<T> {
        /**
         * A node for {@code data} below {@code parent} (null for the root), with the method the
         * call was executed at, if known.
         */
        T addChild(T parent, Object data, boolean root, MethodInfo executionSite);
    }

    /**
     * Starts empty, so hasData is false and buildTree gives a bare root until read has filled the
     * tree.
     */
    private NodeBase tree = new NodeBase();

    public boolean hasData() {
        return tree.getChildCount() > 0;
    }

    /**
     * Builds the view's tree: a root, below it the calls of the scope, each with the calls it made.
     *
     * @param allCalls every call, not only those handled in this JVM
     * @param rebuild whether the view's scope changed since its last tree (the tree is built anew
     *                each time)
     * @return the root
     */
    public <T> T buildTree(NodeFactory<T> factory, boolean allCalls, boolean rebuild) {
        // Only the root is made with root set to true and no data; every call node below it gets
        // false.
        T root = factory.addChild(null, null, true, null);
        addChildren(factory, root, tree, allCalls);
        return root;
    }

    private static <T> void addChildren(NodeFactory<T> factory, T parent, InvocationFilter node, boolean allCalls) {
        for (int i = 0; i < node.getChildCount(); i++) {
            InvocationFilter child = node.getChildAt(i);
            // Outside the all-calls scope, a call with a count of 0 was not handled in this JVM.
            // Skipping it also drops its whole subtree, including handled calls below it.
            if (!allCalls && child.getCount() == 0) {
                continue;
            }
            // No execution site is known for a call node, so it is always passed as null.
            T added = factory.addChild(parent, dataOf(child), false, null);
            addChildren(factory, added, child, allCalls);
        }
    }

    /**
     * A node's first payload takes precedence over its own data; any later payloads are not used.
     */
    private static Object dataOf(InvocationFilter node) {
        Iterator<Payload> payloads = node.getPayloadIterator();
        if (payloads != null && payloads.hasNext()) {
            return payloads.next();
        }
        return node.getData();
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // A fresh tree on each read, so nodes from an earlier read are never mixed in.
        tree = new NodeBase();
        // The input must be an AgentDataReader; any other AgentInput throws ClassCastException.
        // The same holds for AgentDataWriter in write.
        tree.readFrom((AgentDataReader) input, null);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        tree.writeTree((AgentDataWriter) output);
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
