/*
 * Collapses recursions in the selected part of the call tree and shows the result in its own view.
 * TypedAnalysisAction sends the context's request, and createResult merges the returned filter
 * through TreeMerger using the selected node's thread ancestor and the context's flags. A
 * recursion count of zero makes hasResults return true, so AnalysisAction shows getEmptyMessage
 * instead of a view. Otherwise a CollapsedRecursionsAnalysis is created on the first run and
 * receives each new merge result.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

import com.welneria.framework.gui.KeyUtil;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.tree.TreeMerger;
import com.zendeno.core.tree.TreeWrapper;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.calltree.cumulated.CollapsedRecursionsAnalysis;
import com.zendeno.frontend.calltree2.CallTreeNode;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class CollapseRecursionsAction extends TypedAnalysisAction {
    /**
     * Menu shortcut modifier plus Alt and L; the sibling actions use G and B with the same
     * modifiers, so the letters must stay distinct.
     */
    public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyUtil.MENU_SHORTCUT_MASK | InputEvent.ALT_MASK);

    public CollapseRecursionsAction()
    {
        putValue(AbstractAction.NAME, "Collapse Recursions");
        putValue(ACCELERATOR_KEY, SHORTCUT);
        putValue(Action.SHORT_DESCRIPTION, "Collapse recursions and show in a new view");
    }

    /**
     * The thread node above the selected node (its thread and status), or null at the top, says
     * which thread's root loses its method; the flags come from the context.
     */
    protected TreeMerger.MergeResult createOptions(final InvocationFilter request, AnalysisContext spec)
    {
        // The cast requires the selected node to be a call tree node, so any other node type fails
        // here with a ClassCastException.
        CallTreeNode node = (CallTreeNode) spec.getNode();
        return TreeMerger.merge(request,
                node.getAncestor() != null ? node.getAncestor().getInvocation() : null,
                node.getAncestor() != null ? (short) node.getAncestor().getThreadStatus().getId() : 0,
                !spec.isMergeable(), spec.isExpandable());
    }

    protected boolean hasNoRecursions(TreeMerger.MergeResult options)
    {
        // For example, a count of 0 makes hasResults true and leads to the empty message, while a
        // count of 3 opens the view.
        return options.getCount() == 0;
    }

    @Override
    protected String getEmptyMessage()
    {
        return "No recursions were found in the selected part of the call tree";
    }

    protected CollapsedRecursionsAnalysis createCollapsedView(ViewContext context, AnalysisContext spec)
    {
        // Called only when the action holds no result view yet; later runs reuse the existing view
        // and push the new result to it.
        return new CollapsedRecursionsAnalysis(context, spec);
    }

    /**
     * Uses the parent node's filters, so the merge sees the selected node within its parent's
     * scope.
     */
    @Override
    protected boolean usesParentScope()
    {
        return true;
    }

    @Override
    protected TreeWrapper createResult(InvocationFilter request, AnalysisContext spec)
    {
        return createOptions(request, spec);
    }

    @Override
    protected FilterSection createView(ViewContext context, AnalysisContext spec)
    {
        return createCollapsedView(context, spec);
    }

    @Override
    protected boolean hasResults(Object result)
    {
        // Here true means an empty result: AnalysisAction.performOn then resets any existing view
        // and shows the message instead.
        return hasNoRecursions((TreeMerger.MergeResult) result);
    }
}
