/*
 * Pairs a siblings flag with the analysis action class it belongs to; AnalysisAction passes false
 * by default, and BacktraceAction passes true.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

/**
 * Stores the specification for an analysis.
 *
 */
public class AnalysisSpec
{
    private final boolean hasSiblings;
    private Class<? extends AnalysisAction> actionType;

    public AnalysisSpec(boolean hasSiblings, Class<? extends AnalysisAction> actionType)
    {
        this.hasSiblings = hasSiblings;
        this.actionType = actionType;
    }

    public Class<? extends AnalysisAction> getActionType()
    {
        return actionType;
    }

    public boolean hasSiblingsFlag()
    {
        return hasSiblings;
    }
}
