/*
 * Picks the root node an analysis view shows, based on the recursion-collapse checkbox of its
 * detail panel.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.core.model.NodeBase;
import com.zendeno.core.tree.AnnotatedTree;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;

abstract public class CallTreeViewBase<R extends AnnotatedTree, D extends CollapsibleRecursionView<R>>
        extends AnalysisBase<R, D>
{
    public CallTreeViewBase(ViewContext context, AnalysisContext spec)
    {
        super(context, spec);
    }

    /**
     * With collapse selected, the root comes from the result's meta tree; otherwise the superclass
     * picks it. The detail panel must be a CollapsibleRecursionView, or the cast fails.
     */
    @Override
    protected NodeBase getDisplayRoot(R options)
    {
        CollapsibleRecursionView view = (CollapsibleRecursionView) getDetailPanel();
        if (view.isCollapseSelected())
        {
            return options.getMeta().getTree();
        }
        else
        {
            return super.getDisplayRoot(options);
        }
    }
}
