/*
 * Supplies the details view for one call tree node; subclasses build the statistics panel. getKey
 * combines the metric type with the CPU-recording state. createDataItem gets the InvocationDetails
 * either through the view's request handler, sending the stored command with the node's frame
 * path, or locally from the view's selected tree and the node's underlying tree node. The summary
 * and leaf-only flags default to false for subclasses to change. formatValue formats values with
 * the stored metric type and alignment.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.core.session.Command;
import com.zendeno.core.protocol.snapshot.InvocationDetails;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.frontend.detail.DetailProvider;
import com.zendeno.frontend.detail.DetailView;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.calltree.cumulated.AnalysisBase;
import com.zendeno.frontend.filter.ThreadTreePanel;
import com.zendeno.session.settings.types.Alignment;

public abstract class CallTreeNodeInfo implements DetailProvider
{
    private final CallTreeNode node;
    private final Command request;
    private MetricType formatter;
    private Alignment options;

    public CallTreeNodeInfo( CallTreeNode node, Command request, MetricType formatter, Alignment options )
    {
        this.node = node;
        this.request = request;
        this.formatter = formatter;
        this.options = options;
    }

    public abstract StatisticsPanel createDetails();

    @Override
    public Object getKey()
    {
        StringBuilder result = new StringBuilder();
        appendDetails( result );
        return result.toString();
    }

    protected void appendDetails( StringBuilder result )
    {
        result.append( formatter );
        result.append( isCpuRecorded() );
    }

    protected boolean isCpuRecorded()
    {
        AbstractCallTreeView view = node.getView();
        // Thread tree panels count as CPU-recorded only in invocation mode with an active filter;
        // analysis views count when their analysis settings are enabled; all other views count.
        if ( view instanceof ThreadTreePanel )
        {
            ThreadTreePanel threadPanel = (ThreadTreePanel)view;
            return threadPanel.isInvocationMode() && threadPanel.getFilter().isActive();
        } else if ( view instanceof AnalysisBase )
        {
            return ((AnalysisBase)view).getAnalysisSettings().isEnabled();
        }
        return true;
    }

    public InvocationDetails createDataItem()
    {
        AbstractCallTreeView view = node.getView();
        // Without a command the details are built locally, which needs node data, so the root
        // cannot be used here.
        if ( request != null )
        {
            return view.getFrontendWindow().getRequestHandler().request( request, new FramePath( AbstractCallTreeView.getFrames( node ) ), InvocationDetails.class );
        } else
        {
            return new InvocationDetails( view.getSelectedTree(), node.getData().getNode(), isSummary(), isLeafOnly() );
        }
    }

    protected boolean isSummary()
    {
        return false;
    }

    protected boolean isLeafOnly()
    {
        return false;
    }

    public String formatValue( long value )
    {
        StringBuilder sb = new StringBuilder();
        TimeFormat.appendValue( sb, value, formatter, options );
        return sb.toString();
    }

    public CallTreeNode getNode()
    {
        return node;
    }

    @Override
    public DetailView createView()
    {
        return createDetails();
    }
}
