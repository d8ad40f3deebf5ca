/*
 * Cumulates the outgoing calls of the selected method across the call tree and shows them in a
 * CumulatedOutgoingView. The filter returned for the context's request is passed with the node's
 * method ID and the context's mergeable and expandable flags to ResultBuilder.buildSummary. A
 * trivial summary makes hasResults return true, so AnalysisAction shows the empty message.
 * Otherwise the view is created on the first run, registered under the originating panel, and
 * updated on later runs.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

import com.welneria.framework.gui.KeyUtil;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.tree.ResultBuilder;
import com.zendeno.core.tree.TreeWrapper;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.calltree.cumulated.CumulatedOutgoingView;
import com.zendeno.frontend.calltree2.CallTreeNode;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class CumulatedOutgoingAction extends TypedAnalysisAction
{
    /**
     * Menu shortcut modifier plus Alt and G, distinct from the L and B shortcuts of the other
     * analysis actions.
     */
    public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyUtil.MENU_SHORTCUT_MASK | InputEvent.ALT_MASK);

    public CumulatedOutgoingAction()
    {
        putValue(AbstractAction.NAME, "Calculate Cumulated Outgoing Calls");
        putValue(Action.ACCELERATOR_KEY, SHORTCUT);
        putValue(Action.SHORT_DESCRIPTION, "Show the cumulated outgoing calls for the selected method");
    }

    /**
     * The selected node must be a call tree node, because the cast fails otherwise. Its method ID
     * is the one whose outgoing calls are cumulated.
     */
    protected ResultBuilder.MergeSummary createOptions(final InvocationFilter request, AnalysisContext spec)
    {
        // The negation of isMergeable is passed, so a context whose nodes cannot be merged turns
        // that flag on.
        return ResultBuilder.buildSummary(request,
                ((CallTreeNode) spec.getNode()).getData().getMethodId(),
                !spec.isMergeable(),
                spec.isExpandable());
    }

    protected boolean hasNoOccurrences(ResultBuilder.MergeSummary options)
    {
        // A trivial summary means no other occurrence of the method was found, which matches the
        // text of getEmptyMessage.
        return options.isTrivial();
    }

    @Override
    protected String getEmptyMessage()
    {
        return "No other occurrences of the selected method were found in the call tree";
    }

    protected CumulatedOutgoingView createCumulatedView(ViewContext context, AnalysisContext spec)
    {
        return new CumulatedOutgoingView(context, spec);
    }

    /**
     * Uses the model's filters, not the parent's, so that occurrences anywhere in the tree are
     * found.
     */
    @Override
    protected boolean usesParentScope()
    {
        return false;
    }

    @Override
    protected TreeWrapper createResult(InvocationFilter request, AnalysisContext spec)
    {
        return createOptions(request, spec);
    }

    @Override
    protected FilterSection createView(ViewContext context, AnalysisContext spec)
    {
        return createCumulatedView(context, spec);
    }

    @Override
    protected boolean hasResults(Object result)
    {
        // True means there is nothing to show, so performOn resets the result view and displays
        // the empty message.
        return hasNoOccurrences((ResultBuilder.MergeSummary) result);
    }
}
