/*
 * Header for the collapsed-recursions analysis. It shows a recursion icon with the number of
 * recursions collapsed in the result, above the common header rows, along with a fixed help text.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.frontend.calltree2.CallTreeHost;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.core.tree.TreeMerger;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.shared.detail.tree.TreeIcons;

import javax.swing.JLabel;

public class CollapsedRecursionsView extends AnalysisDetailPanel<TreeMerger.MergeResult> {
    private HintLabel recursionSummary;

    public CollapsedRecursionsView(FrontendWindow aFrontend, CallTreeHost aSettings, CollapsedRecursionsAnalysis aAnalysis) {
        super(aFrontend, aSettings, aAnalysis);
    }

    @Override
    public void updateSummary(TreeMerger.MergeResult aMergeResult) {
        // One gives the singular sentence; every other count, including 0, gives the plural, for
        // example 3 gives "3 recursions were collapsed".
        int recursions = aMergeResult.getCount();
        String text;
        if (recursions == 1) {
            text = "<html><b>1</b> recursion was collapsed in the selected call tree fragment";
        } else {
            text = "<html><b>" + String.valueOf(recursions) + "</b> recursions were collapsed in the selected call tree fragment";
        }

        recursionSummary.setText(text);
    }

    @Override
    protected String getDescription() {
        return "<html>If a node is found that has already been called in the same call stack, the descendant nodes of the call tree<br>" +
                "are merged into that parent node. Nodes with recursive calls and merged nodes are indicated separately.<p>" +
                "It is not necessary that the intermediate nodes form a repeating sequence.";
    }

    @Override
    protected void createComponents() {
        // Created before super.createComponents so it already exists when addComponents adds it.
        recursionSummary = new HintLabel();

        super.createComponents();
    }

    @Override
    protected void addComponents() {
        add(new JLabel(TreeIcons.RECURSION_ICON), "spanx, split");
        add(recursionSummary);

        super.addComponents();
    }
}
