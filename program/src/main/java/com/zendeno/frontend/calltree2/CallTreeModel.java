package com.zendeno.frontend.calltree2;

import com.zendeno.core.tree.TreeUtils;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.shared.detail.tree.BaseTreeModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Tree model for a call tree view. Display mode, measurement and thread status are captured once at construction,
 * so a view that changes either needs a new model.
 */
public class CallTreeModel extends BaseTreeModel
{
    private boolean treeMap;
    private ElementType statistics;
    private List<InvocationNode> pathFilters;
    private int threadStatusId;

    public CallTreeModel( AbstractCallTreeView view )
    {
        super( view );
        treeMap = view.getDisplayMode() == DisplayMode.TREE_MAP;
        statistics = view.getMeasurement();
        threadStatusId = view.getThreadStatus().getId();
        setRoot( new CallTreeNode( null, this ) );
    }

    /** The summed values and counts of the nodes below the root, which the average column is shown against. */
    public TreeUtils.TreeTotals getTotals()
    {
        CallTreeNode root = (CallTreeNode) getRoot();
        InvocationFilter tree = root == null || root.getData() == null ? null : root.getData().getNode();
        return tree == null ? new TreeUtils.TreeTotals() : TreeUtils.sumTotals(tree);
    }

    public AbstractCallTreeView getView()
    {
        return (AbstractCallTreeView)getOwner();
    }

    public boolean isTreeMap()
    {
        return treeMap;
    }

    public ElementType getStatistics()
    {
        return statistics;
    }

    /** The id of the thread status that the view showed when the model was made for its data. */
    public int getThreadStatusId()
    {
        return threadStatusId;
    }

    /**
     * Shares the other model's filter list rather than copying it.
     */
    public void copyFrom( CallTreeModel model )
    {
        pathFilters = model.pathFilters;
    }

    public void setFilters( List<InvocationNode> pathFilters )
    {
        this.pathFilters = pathFilters;
    }

    public void updateFilters( CallTreeNode node )
    {
        pathFilters = buildFilters( node );
    }

    /**
     * Returns the current filters followed by one entry per node on the path to node, skipping the
     * root at index 0. For a node two levels deep with one existing filter, the result has three
     * entries.
     */
    public List<InvocationNode> buildFilters( CallTreeNode node )
    {
        TreePath path = new TreePath( node.getPath() );
        List<InvocationNode> result = new ArrayList<InvocationNode>();
        if ( pathFilters != null )
        {
            result.addAll( pathFilters );
        }
        for ( int i = 1, n = path.getPathCount() ; i < n ; i++ )
        {
            CallTreeNode n2 = (CallTreeNode)path.getPathComponent( i );
            InvocationNode fn = new InvocationNode( n2.getData().getMethodId(), n2.getLineNumber() );
            result.add( fn );
        }
        return result;
    }

    public List<InvocationNode> getFilters()
    {
        return pathFilters;
    }

    /** The root path of the tree (the views' name for its filters), which the views' requests carry. */
    @Override
    public List<InvocationNode> getStackFrames()
    {
        return getFilters();
    }

    @Override
    public void setStackFrames( List<InvocationNode> stackFrames )
    {
        setFilters( stackFrames );
    }

    /**
     * Null means no filters; buildFilters treats it like an empty list.
     */
    public void clearFilters()
    {
        pathFilters = null;
    }
}
