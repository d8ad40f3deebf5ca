package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;
import com.zendeno.frontend.calltree2.CallTreeNode;

/**
 * Call tree analysis view that shows the cumulated outgoing calls of a selected method.
 */
public class CumulatedOutgoingView extends CallTreeViewBase
{
    /**
     * Creates the outgoing method aware call tree view.
     *
     * @param context the view context
     * @param spec the spec for the usage of the analysis action
     */
    public CumulatedOutgoingView(ViewContext context,
                                 AnalysisContext spec)
    {
        super(context, spec);

        setTitle("Cumulated Outgoing");
    }

    /**
     * Builds a new top-level merge panel on each call and passes this view as its analysis base.
     */
    protected TopLevelMergeView createTopLevelView()
    {
        return new TopLevelMergeView((FrontendWindow) getFrontend(), getSettings(), this);
    }

    /**
     * Only nodes that carry a method can be analyzed, because the outgoing calls are cumulated per
     * method.
     */
    @Override
    public boolean canAnalyze(CallTreeNode node)
    {
        return node.hasMethod();
    }


    /**
     * The detail panel is the top-level merge view, so it shows the summary and controls for this
     * analysis.
     */
    @Override
    protected AnalysisDetailPanel createDetailPanel()
    {
        return createTopLevelView();
    }
}
