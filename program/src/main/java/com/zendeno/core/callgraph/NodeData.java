package com.zendeno.core.callgraph;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a call graph (a method, class, package or component, as the graph is aggregated): its
 * name, invocation count, self and total time, and the edges to its callers and callees.
 */
public class NodeData {

    /**
     * Boxed id: compare with equals, not ==.
     */
    private final Long id;
    private final String name;
    private final int count;
    /**
     * Self and total can be changed after construction, while count cannot.
     */
    private long self;
    private long total;
    private final List<EdgeData> edges = new ArrayList<EdgeData>();

    public NodeData(Long id, String name, int count, long self, long total) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.self = self;
        this.total = total;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public long getSelf() {
        return self;
    }

    public void setSelf(long self) {
        this.self = self;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * The incoming and outgoing edges of this node, in the order the graph lists them.
     */
    public List<EdgeData> getEdges() {
        // The live list, holding edges in both directions. Edges are added through it.
        return edges;
    }
}
