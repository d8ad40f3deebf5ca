package com.zendeno.frontend.calltree.cumulated.actions;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.comm.requests.ProfileSession;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.common.detail.DefaultViewFilterPanel;
import com.zendeno.frontend.detail.ScopedFilter;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.common.view.payload.PayloadGroupNode;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.settings.analysis.AnalysisSettingsView;
import com.zendeno.frontend.calltree.cumulated.AnalysisBase;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.PayloadTreeNode;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.agent.probe.config.ProbeConfig;
import com.zendeno.session.ProbeData;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.model.SettingsTableModel;
import com.welneria.framework.gui.viewselector.ViewItem;

import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Context information for an analysis based on a selected part of a call tree.
 *
 */
public abstract class AnalysisContext
{
    private DefaultMutableTreeNode node;
    private final AnalysisSpec spec;
    private final List<InvocationNode> baseNodes;
    private final List<InvocationNode> treeNodes;
    private RemovalState settings;
    private String name;
    private ScopedFilter query;
    private final ElementType aggregation;
    private ViewItem panel;
    private final ProfileSession session;
    private AbstractCallTreeView view;
    private ProbeConfig probe;

    /**
     * Creates the analysis context.
     *
     * @param node the selected tree node
     * @param spec the generic analysis spec
     * @param baseNodes the invocation node path
     * @param aggregation the aggregation level
     * @param panel the view panel to be used
     * @param session  the session data
     * @param view           the call tree view
     * @param probe the selected probe
     * @param name          instance view name
     * @param query base query
     */
    public AnalysisContext(DefaultMutableTreeNode node,
                           AnalysisSpec spec,
                           List<InvocationNode> baseNodes,
                           ElementType aggregation,
                           ViewItem panel,
                           ProfileSession session,
                           AbstractCallTreeView view,

                           ProbeConfig probe,
                           String name,
                           ScopedFilter query)
    {
        this.node = node;
        this.spec = spec;
        this.baseNodes = baseNodes;
        this.aggregation = aggregation;
        this.panel = panel;
        this.session = session;
        this.view = view;
        this.probe = probe;
        // The removal state and the top-level nodes are read from the view once, at construction.
        // Later changes to the view do not update this context.
        this.settings = view.getSettings().getRemoveSubTreeAction().getSnapshot();

        this.name = name;
        this.query = query;
        this.treeNodes = view.getSettings().getRootPath();
    }

    /**
     * Returns the short title of this analysis view.
     *
     * @return the short title
     */
    public abstract String getTitle();

    /**
     * Returns the subtitle describing the displayed analysis in more detail
     *
     * @return the subtitle for this view
     */
    public abstract String getSubtitle();

    /**
     * returns whether the resulting nodes are of the same general type and can be further processed by subnodes.
     * @return <code>true</code> if the nodes can be further expanded and traversed
     */
    public abstract boolean isMergeable();

    /**
     * returns whether the resulting nodes may be expanded to display children
     *
     * @return  <code>true</code> if children should be queryable
     */
    public abstract boolean isExpandable();

    /**
     * Creates the resulting command to query the results for this panel.
     *
     *
     * @param controller the session controller to make remote requests
     * @return an invocation filter capturing the query
     */
    public abstract InvocationFilter createRequest(SessionController controller);

    /**
     * Creates the display node for one result entry. The sibling flag is passed through to the
     * implementation.
     */
    public abstract CallTreeNode createNode(ProfileTreeData data, CallTreeModel model, boolean sibling);

    /**
     * Creates the settings table model of the session configuration for this context.
     */
    public abstract SettingsTableModel createTableModel(SessionConfig sessionConfig, boolean b);

    public abstract AnalysisSettingsView createSettingsView(final FrontendWindow mainPanel, final boolean noFilter);

    /**
     * Returns the base list of tree nodes.
     *
     * @return the list of top-level tree nodes.
     */
    public List<InvocationNode> getTreeNodes()
    {
        return treeNodes;
    }

    /**
     * Returns the selected tree node.
     *
     * @return the tree node
     */
    public DefaultMutableTreeNode getNode()
    {
        return node;
    }

    /**
     * Returns the generic analysis spec for this context
     */
    public AnalysisSpec getSpec()
    {
        return spec;
    }

    /**
     * Returns the renderer for this call tree.
     *
     * @param view the view to use
     * @return       the renderer
     */
    public abstract TreeCellRenderer createRenderer(AbstractCallTreeView view);

    public abstract String describeState(boolean session);

    public ElementType getAggregation()
    {
        return aggregation;
    }

    public abstract boolean hasResults();

    public abstract MetricType createFilter();

    /**
     * Wraps the given node into its display info.
     *
     * @param node the node to wrap
     * @return the info
     */
    public abstract CallTreeNodeInfo wrapNode(final CallTreeNode node);

    public abstract ThreadSelection createDataSource();

    public List<InvocationNode> getBaseNodes()
    {
        return baseNodes;
    }

    public ProbeConfig getProbe()
    {
        return probe;
    }

    public String getName()
    {
        return name;
    }

    public ScopedFilter getQuery()
    {
        return query;
    }

    public ViewItem getPanel()
    {
        return panel;
    }

    /**
     * Subclasses that override this should call super so that the aggregation row stays in the
     * list.
     */
    public void addInfoRows(List<InfoRow> rows)
    {
        rows.add(new InfoRow("Aggregation level", aggregation.getDisplayName()));
    }

    public void configure(ViewFilterPanel tabFilterPanel)
    {
    }

    public void prepare(CallTreeModel treeModel)
    {
    }

    /**
     * Returns <code>true</code> unless overridden.
     */
    public boolean isCollapsible()
    {
        return true;
    }

    public AbstractCallTreeView getView()
    {
        return view;
    }

    public void applyTo(FrontendWindow window)
    {
        window.getMainPanel().getViewSelector().selectItem(getPanel());
    }

    public ProfileSession getSession()
    {
        return session;
    }

    public RemovalState getSettings()
    {
        return settings;
    }

    public String formatLabel(String label)
    {
        return label;
    }

    public Icon getIcon(String label)
    {
        return null;
    }

    public ViewFilterPanel createDetail(AnalysisBase<?,?> view)
    {
        return new DefaultViewFilterPanel(view.getFrontend());
    }

    public boolean acceptsName(String name)
    {
        return true;
    }

    public boolean isFiltered()
    {
        return false;
    }

    /** Whether the analysis setting is on: the analysis keeps filtered call stacks only (isFiltered). */
    public boolean isEnabled()
    {
        return isFiltered();
    }

    public String getFilterLabel()
    {
        return "filtered call stacks";
    }

    /**
     * A target exists only when the node sits directly under a group node. In that case the
     * group's probe key is used. Otherwise, including a null node, the result is null.
     */
    public ProbeData findTarget(PayloadTreeNode node)
    {
        if (node != null && node.getParent() instanceof PayloadGroupNode)
        {
            return ProbeData.forId(((PayloadGroupNode) node.getParent()).getProbeKey());
        }
        return null;
    }

    /**
     * Goes back from the analysis to the view it was made from: the window selects that view.
     */
    public void findTarget(FrontendWindow window)
    {
        applyTo(window);
    }

    /**
     * Without a method matcher as probe, every name is visible.
     */
    public boolean isVisibleName(String name)
    {
        return probe instanceof MethodMatcher ? ((MethodMatcher) probe).accepts(name) : true;
    }

    /**
     * By default, analyses are available to all probe data.
     *
     * @return <code>true</code> unless overridden.
     */
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * Compares all fields except treeNodes, which is derived from view. Aggregation is compared by
     * identity. hashCode is not overridden.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof AnalysisContext)) return false;

        AnalysisContext that = (AnalysisContext) o;

        if (node != null ? !node.equals(that.node) : that.node != null) return false;
        if (spec != null ? !spec.equals(that.spec) : that.spec != null) return false;
        if (baseNodes != null ? !baseNodes.equals(that.baseNodes) : that.baseNodes != null) return false;
        if (settings != null ? !settings.equals(that.settings) : that.settings != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (query != null ? !query.equals(that.query) : that.query != null) return false;
        if (aggregation != that.aggregation) return false;
        if (panel != null ? !panel.equals(that.panel) : that.panel != null) return false;
        if (session != null ? !session.equals(that.session) : that.session != null) return false;
        if (view != null ? !view.equals(that.view) : that.view != null) return false;
        if (probe != null ? !probe.equals(that.probe) : that.probe != null) return false;

        return true;
    }
}
