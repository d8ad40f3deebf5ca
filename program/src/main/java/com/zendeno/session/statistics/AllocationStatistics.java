package com.zendeno.session.statistics;

import com.zendeno.session.model.source.ProbeNodeData;

/**
 * A session's allocation statistics as the heap walker's allocation view shows them: the source
 * and details of the view, and the class data its nodes' infos are made with.
 */
public class AllocationStatistics implements StatisticsSource, StatisticsDetails {
    /**
     * One object is both the source and the details of the view, so both see the same class data.
     */
    private ProbeNodeData classInfo;

    /**
     * The data the allocation nodes' infos take; null until a recording sets it.
     */
    public ProbeNodeData getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(ProbeNodeData classInfo) {
        this.classInfo = classInfo;
    }
}
