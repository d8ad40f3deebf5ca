/*
 * Computes cumulated backtraces to the selected method or payload entry and shows them in a
 * BacktracesAnalysis view. createResult builds a merged tree from the request filter. For call
 * tree nodes it builds by method id; for payload nodes in a timed context it builds by
 * description. While acceptsResult returns false, hasResults is false for every result, so a
 * non-null result always goes to the view and getEmptyMessage is never reached.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

import com.welneria.framework.gui.KeyUtil;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.tree.MergedTreeBuilder;
import com.zendeno.core.tree.TreeWrapper;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.calltree.cumulated.BacktracesAnalysis;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.PayloadTreeNode;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

public class BacktraceAction extends TypedAnalysisAction
{
    public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyUtil.MENU_SHORTCUT_MASK | InputEvent.ALT_MASK);

    public BacktraceAction()
    {
        putValue(AbstractAction.NAME, "Calculate Backtraces To Selected Method");
        putValue(Action.ACCELERATOR_KEY, SHORTCUT);
        putValue(Action.SHORT_DESCRIPTION, "Show the cumulated backtraces to the selected method");
    }

    protected MergedTreeBuilder.AnnotatedResult createCriteria(final InvocationFilter filter, AnalysisContext context)
    {
        DefaultMutableTreeNode node = context.getNode();
        if (node instanceof CallTreeNode)
        {
            // The last argument is true when the context cannot be merged.
            return MergedTreeBuilder.buildByKey(filter, ((CallTreeNode) node).getData().getMethodId(), !context.isMergeable());
        }
        else if (node instanceof PayloadTreeNode && context instanceof TimedNode)
        {
            PayloadTreeNode selectable = (PayloadTreeNode) node;
            // Payload nodes need a TimedNode context to supply the thread status; any other node
            // type or context combination is rejected.
            return MergedTreeBuilder.buildByDescription(filter, ((TimedNode) context).getThreadStatus(), selectable.getSelectedId(), selectable.getEntry().getType());
        }
        else
        {
            throw new IllegalArgumentException(node.toString());
        }
    }

    protected boolean acceptsResult(MergedTreeBuilder.AnnotatedResult options)
    {
        return false;
    }

    @Override
    protected String getEmptyMessage()
    {
        throw new UnsupportedOperationException();
    }

    protected BacktracesAnalysis createBacktracesView(ViewContext context, AnalysisContext spec)
    {
        return new BacktracesAnalysis(context, spec);
    }

    /**
     * Scope always comes from the model's filters, never from the parent node.
     */
    @Override
    protected boolean usesParentScope()
    {
        return false;
    }

    @Override
    protected AnalysisSpec getSpec()
    {
        // Marks the spec with the siblings flag set.
        return new AnalysisSpec(true, getClass());
    }

    /**
     * Reads as hasSelection || (!supportsTreeMap && active). For example, with no selection the
     * action is still enabled for an active view without tree map support. The context must
     * already be set.
     */
    @Override
    public void setEnabledFor(final boolean hasSelection, final boolean active)
    {
        boolean viewEnabled = getContext().getModel().getView().supportsTreeMap();
        setEnabled(hasSelection || !viewEnabled && active);
    }

    @Override
    protected TreeWrapper createResult(InvocationFilter request, AnalysisContext spec)
    {
        return createCriteria(request, spec);
    }

    @Override
    protected FilterSection createView(ViewContext context, AnalysisContext spec)
    {
        return createBacktracesView(context, spec);
    }

    @Override
    protected boolean hasResults(Object result)
    {
        return acceptsResult((MergedTreeBuilder.AnnotatedResult) result);
    }
}
