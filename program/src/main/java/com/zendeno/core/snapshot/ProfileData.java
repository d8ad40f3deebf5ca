package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.callgraph.EdgeData;
import com.zendeno.core.callgraph.NodeData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The agent's answer to a call graph request: after the response header, the count of nodes and
 * each node (id, name, invocation count, self and total time), then the count of edges and each
 * edge (caller id, callee id, time, count). An edge belongs to both nodes it joins; a caller id of
 * 0 stands for the graph's root.
 */
public class ProfileData extends ProfilingData {

    private final Map<Long, NodeData> nodes = new LinkedHashMap<Long, NodeData>();
    private final List<EdgeData> edges = new ArrayList<EdgeData>();

    public Map<Long, NodeData> getNodes() {
        return nodes;
    }

    public List<EdgeData> getEdges() {
        return edges;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Cleared first, so reading into the same object again does not mix in an earlier graph.
        nodes.clear();
        edges.clear();
        // A zero or negative count reads no nodes; the same holds for the edge count.
        for (int i = input.readInt(); i > 0; i--) {
            NodeData node = new NodeData(input.readId(), input.readUTF(), input.readInt(), input.readLong(), input.readLong());
            // LinkedHashMap keeps the read order, so write sends the nodes back in the order they
            // came. A repeated id keeps its first position but takes the later node.
            nodes.put(node.getId(), node);
        }
        for (int i = input.readInt(); i > 0; i--) {
            EdgeData edge = new EdgeData(input.readId(), input.readId(), input.readLong(), input.readInt());
            edges.add(edge);
            // An edge whose end has no node, such as the root id 0, stays in the edge list but is
            // attached only to the node that exists.
            NodeData source = nodes.get(edge.getSourceId());
            if (source != null) {
                source.getEdges().add(edge);
            }
            NodeData target = nodes.get(edge.getTargetId());
            // A self-call edge is added to its node once, not twice.
            if (target != null && target != source) {
                target.getEdges().add(edge);
            }
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        // Mirrors read field for field, so a written graph reads back to the same nodes and edges.
        output.writeInt(nodes.size());
        for (NodeData node : nodes.values()) {
            output.writeId(node.getId());
            output.writeUTF(node.getName());
            output.writeInt(node.getCount());
            output.writeLong(node.getSelf());
            output.writeLong(node.getTotal());
        }
        output.writeInt(edges.size());
        for (EdgeData edge : edges) {
            output.writeId(edge.getSourceId());
            output.writeId(edge.getTargetId());
            output.writeLong(edge.getWeight());
            output.writeInt(edge.getCount());
        }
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
