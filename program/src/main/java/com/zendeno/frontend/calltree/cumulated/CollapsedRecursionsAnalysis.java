/*
 * Gives the collapsed recursions analysis its title and detail panel; AnalysisBase.initComponents
 * calls createDetailPanel, and the panel then shows the merge count of each selected fragment.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;

/**
 * Raw-typed analysis whose detail panel is a CollapsedRecursionsView, so its selection must be a
 * TreeMerger.MergeResult.
 */
public class CollapsedRecursionsAnalysis extends AnalysisBase {
    public CollapsedRecursionsAnalysis(ViewContext aParentPanel, AnalysisContext aView) {
        super(aParentPanel, aView);
        setTitle("Collapsed Recursions");
    }

    protected CollapsedRecursionsView createRecursionsView() {
        // The panel gets this analysis as owner, because building it asks the owner for its merge
        // action.
        return new CollapsedRecursionsView((FrontendWindow) getFrontend(), getSettings(), this);
    }

    @Override
    protected AnalysisDetailPanel createDetailPanel() {
        return createRecursionsView();
    }
}
