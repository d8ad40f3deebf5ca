/*
 * Header for the analysis that merges all top-level call sites of a selected method into one tree.
 * It shows how many call sites were merged, above the common collapsible-recursion header rows,
 * along with a fixed help text.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.frontend.calltree2.CallTreeHost;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.core.tree.ResultBuilder;
import com.zendeno.frontend.FrontendWindow;

public class TopLevelMergeView extends CollapsibleRecursionView<ResultBuilder.MergeSummary> {
    private HintLabel summaryLabel;

    public TopLevelMergeView(FrontendWindow aFrontend, CallTreeHost aSettings, CumulatedOutgoingView aAnalysis) {
        super(aFrontend, aSettings, aAnalysis);
    }

    @Override
    public void updateSummary(ResultBuilder.MergeSummary aSummary) {
        super.updateSummary(aSummary);

        // Example: 1 gives "1 top-level call site … was merged"; 0 or 5 gives the plural sentence.
        int size = aSummary.getMatchCount();
        String text;
        if (size == 1) {
            text = "<html><b>1</b> top-level call site of the selected method was merged";
        } else {
            text = "<html><b>" + String.valueOf(size) + "</b> top-level call sites of the selected method were merged";
        }

        summaryLabel.setText(text);
    }

    @Override
    protected String getDescription() {
        return "<html>All top-level call sites of the selected method are merged into a single tree,<br>" +
                "without considering recursion. If recursive calls are detected, a check box for<br>" +
                "collapsing them is shown in the header.";
    }

    @Override
    protected void createComponents() {
        // Created before super.createComponents so it exists when addComponents places it first in
        // the row.
        summaryLabel = new HintLabel();

        super.createComponents();
    }

    @Override
    protected void addComponents() {
        add(summaryLabel, "spanx, split");
        super.addComponents();
    }
}
