/*
 * Runs an analysis on the selected call tree node and shows its result in a view added to the main
 * window's view selector. performOn builds an AnalysisContext through the tree view's factory and
 * computes the result under a wait dialog. It then either reports an empty analysis or creates,
 * selects and fills a result view. Subclasses supply the computation, the emptiness test, the view
 * and the display step. The navigator set through setContext supplies the model and tree view, so
 * it must be set before any analysis runs.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

import com.welneria.framework.gui.WaitRunner;
import com.welneria.framework.gui.viewselector.ItemNode;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.welneria.framework.gui.viewselector.ViewSelector;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.common.detail.tree.actions.TreePathAction;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.calltree.cumulated.MergedBacktracesFactory;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.SubTreeNavigator;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Common base class for analysis actions creating a new view based on a selected physical part of the call tree.
 *
 */
public abstract class AnalysisAction<V extends FilterSection<FrontendWindow>, R>
        extends TreePathAction
{
    private SubTreeNavigator context;
    /**
     * One result view per action, created on the first shown result and reused afterwards until
     * reset disposes it.
     */
    private V resultView;

    /**
     * Starts disabled; setEnabledFor turns it on once there is a selection.
     */
    protected AnalysisAction()
    {
        setEnabled(false);
    }

    protected abstract R compute(AnalysisContext spec);
    protected abstract boolean hasResults(R result);
    protected abstract String getEmptyMessage();
    protected abstract V createView(ViewContext context, AnalysisContext spec);
    protected abstract void showResult(V view, R result, AnalysisContext spec);
    /** whether the filters of the selected node's parent are used for the analysis */
    protected abstract boolean usesParentScope();

    public void setContext(SubTreeNavigator context)
    {
        this.context = context;
    }

    protected SubTreeNavigator getContext()
    {
        return context;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        compute(context.getCurrentContext());
        super.actionPerformed(e);
    }

    @Override
    public void performOn(final TreePath path)
    {
        MergedBacktracesFactory factory = getCallTreeView();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

        final AnalysisContext spec = factory.createAnalysisContext(
                node,
                collectNodes(node),
                getSpec());

        // compute runs inside WaitRunner.callQuietly with a "Please wait" dialog over the tree's
        // parent window; a null result ends the method without touching any view.
        Object result = WaitRunner.callQuietly(new Callable<R>()
        {
            @Override
            public R call() throws Exception
            {
                return compute(spec);
            }
        }, "Please wait", getTreeView().getParentWindow());

        if (result == null)
        {
            return;
        }
        if (hasResults((R) result))
        {
            // reset merged state before dialog is shown
            reset();
            FrontendUi.showMessage(getTreeView(), "Analysis without results", getEmptyMessage(), JOptionPane.INFORMATION_MESSAGE);

        }
        else
        {
            ViewSelector panel = getViewSelector();
            // The view is added under the selector node of the panel the analysis came from, and
            // it is initialized only after it has been added.
            if (resultView == null)
            {
                ItemNode base = panel.findNode(spec.getPanel());
                resultView = createView((ViewContext) getTreeView().getParentPanel(), spec);
                panel.addItemTo(resultView, base);
                resultView.initialize();
            }
            // Whether new or reused, the view is selected before the result is handed to it.
            panel.selectItem((ViewItem) resultView);
            showResult(resultView, (R) result, spec);
        }
    }

    /**
     * Default spec: siblings flag off, tagged with this action's concrete class.
     */
    protected AnalysisSpec getSpec()
    {
        return new AnalysisSpec(false, getClass());
    }

    /**
     * Resolves the list of invocation nodes for the given tree node, taken from its parent if
     * {@link #usesParentScope()} applies and the parent is a call tree node below the root.
     *
     * @param node the node to be converted
     * @return list of invocation nodes to be sent to the call tree computation
     */
    private List<InvocationNode> collectNodes(DefaultMutableTreeNode node)
    {
        CallTreeModel treeModel = context.getModel();
        // Example: for a direct child of the model root, the parent's parent is null, so the
        // model's whole filter list is used even when usesParentScope is true.
        if (!usesParentScope() || !(node.getParent() instanceof CallTreeNode) || node.getParent().getParent() == null)
        {
            return treeModel.getFilters();
        }
        else
        {
            return treeModel.buildFilters((CallTreeNode) node.getParent());
        }
    }

    /**
     * After a reset, the next analysis that reaches the view branch creates a fresh view.
     */
    public void reset()
    {
        if (resultView != null)
        {
            getViewSelector().removeItem(resultView);
            resultView.dispose();
            resultView = null;
        }
    }

    public V getResultView()
    {
        return resultView;
    }

    private ViewSelector getViewSelector()
    {
        return getTreeView().getWindow().getMainPanel().getViewSelector();
    }

    protected AbstractCallTreeView getTreeView()
    {
        return context.getModel().getView();
    }

    /**
     * The tree view must implement MergedBacktracesFactory, otherwise performOn fails with a
     * ClassCastException.
     */
    private MergedBacktracesFactory getCallTreeView()
    {
        return (MergedBacktracesFactory) getTreeView();
    }

    /**
     * By default only the selection counts; active is ignored.
     */
    public void setEnabledFor(final boolean hasSelection, final boolean active)
    {
        setEnabled(hasSelection);
    }
}
