/*
 * Works out the percentage bar drawn beside a call tree node, taking every setting from the owning
 * view: the display options, whether bars are shown, the measurement, the snapshot context and the
 * class filters. The total width scales the node's percent onto a range of 0 to 50. The self part
 * is a share of that total.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.protocol.snapshot.SnapshotContext;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.shared.detail.tree.BarModel;
import com.zendeno.frontend.shared.detail.tree.BaseTreeNode;
import com.zendeno.model.view.CallNodeSettings;

public class CallTreeBarModel extends BarModel
{
    private AbstractCallTreeView view;

    public CallTreeBarModel( AbstractCallTreeView view )
    {
        this.view = view;
    }

    protected AbstractCallTreeView getView()
    {
        return view;
    }

    @Override
    protected CallNodeSettings getBarDisplayOptions()
    {
        return view.getDisplayOptions();
    }

    @Override
    protected boolean isBarEnabled()
    {
        return view.isPercentageBarEnabled();
    }

    @Override
    protected ElementType getBarMeasurement()
    {
        return view.getMeasurement();
    }

    @Override
    protected SnapshotContext getNodeSnapshotContext( BaseTreeNode node )
    {
        return view.getFrontendContext();
    }

    @Override
    protected boolean isFilteredClass(ClassDescriptor clsDesc)
    {
        // A class counts as filtered when the session's filter settings exclude its name under the
        // context's match mode, or when the name fails the view's call filter.
        return view
                .getFrontendWindow()
                .getSessionConfig().getFilterSettings()
                .isExcluded(
                        clsDesc.getClassName(), view.getFrontendContext().getMatchMode())
                || !view.matchesCallFilter(clsDesc.getClassName());
    }

    @Override
    protected int getTotalBarWidth()
    {
        // getPercent is capped at 100, so the result stays within 0..50; for example 37.5 percent
        // gives 50 * 37.5 / 100 = 18.75, truncated to 18.
        return (int)(50f * getNode().getPercent() / 100f);
    }

    protected CallTreeNode getNode()
    {
        return (CallTreeNode)super.getTreeNode();
    }

    @Override
    protected int getSelfBarWidth( int totalWidth )
    {
        CallTreeNode node = getNode();
        float constPercentage = view.getRowHeight( node );
        // A negative row value from the view means there is no fixed share, so the self value over
        // the inclusive value is used instead; an inclusive value of zero gives 0 rather than a
        // division by zero. Example: self 30, value 120, total width 40 gives 0.25 * 40 = 10.
        if ( constPercentage < 0 )
        {
            long value = node.getValue();
            constPercentage = value == 0 ? 0 : 1f * node.getSelfValue() / value;
        }
        int width = (int)(constPercentage * totalWidth);
        return width;
    }

    @Override
    protected boolean isHiddenNode()
    {
        return getNode().isRootEntry();
    }

    @Override
    protected BaseTreeNode getTreeNode()
    {
        return getNode();
    }
}
