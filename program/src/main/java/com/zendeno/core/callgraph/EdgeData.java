package com.zendeno.core.callgraph;

/**
 * A call edge of a call graph: the calls from one node to another, with the time spent in them and
 * their count. The marked flag is the graph view's: whether it has drawn the edge.
 */
public class EdgeData {

    /**
     * Boxed ids: compare them with equals, not ==.
     */
    private final Long sourceId;
    private final Long targetId;
    private final long weight;
    private final int count;
    /**
     * Starts false. setMarked accepts any Boolean, null included.
     */
    private Boolean marked = Boolean.FALSE;

    public EdgeData(Long sourceId, Long targetId, long weight, int count) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.weight = weight;
        this.count = count;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public Long getTargetId() {
        return targetId;
    }

    public long getWeight() {
        return weight;
    }

    public int getCount() {
        return count;
    }

    public Boolean getMarked() {
        return marked;
    }

    public void setMarked(Boolean marked) {
        this.marked = marked;
    }
}
