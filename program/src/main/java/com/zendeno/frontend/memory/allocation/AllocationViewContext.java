package com.zendeno.frontend.memory.allocation;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.treetable.TreeTable;
import com.welneria.framework.gui.treetable.TreeTableModel;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.tree.TreeUtils.TreeTotals;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.view.filter.FilterPanel;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.base.view.mode.DisplayModel;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.common.viewdata.ViewData;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.ui.memory.allocation.AllocationNode;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionEvent;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.SelectionHandler;
import com.zendeno.frontend.calltree2.TreeHolderPanel;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.DetailProvider;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.threads.chooser.ThreadGroupItem;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.session.statistics.StatisticsDetails;
import com.zendeno.session.statistics.StatisticsSource;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Base of the allocation call trees shown outside the live memory section (the heap walker's
 * allocation views): a call tree view of the given view host, with the given tree settings. The
 * hooks below are what those views fill in.
 */
public abstract class AllocationViewContext extends AbstractCallTreeView
{
   private final ViewHost viewHost;
   private String helpTopic;

   protected AllocationViewContext(ViewHost viewHost, DetailColumn<FrontendWindow> treeSettings)
   {
      // The view host must also be a ViewContext, or this cast throws ClassCastException before
      // anything is set.
      super((ViewContext) viewHost, treeSettings);
      this.viewHost = viewHost;
   }

   /** The view's components are made as the view is built, after its actions. */
   @Override
   protected void initComponents()
   {
      // The call tree's own components come first. The subclasses' components from
      // createComponents are made after them and can rely on them.
      super.initComponents();
      createComponents();
   }

   /** The group of views this view is shown in. */
   public ViewHost getViewHost()
   {
      return viewHost;
   }

   /** The frames from the root to the given node, the key a node's values are looked up by. */
   protected List<InvocationNode> keysFor(CallTreeNode node)
   {
      // Subclasses look up a node's values by this path of frames rather than by the node object.
      return getFrames(node);
   }

   /** The tree's selection changed; nothing to do by default. */
   public void valueChanged(TreeSelectionEvent evt)
   {
   }

   protected boolean isRefreshable()
   {
      return true;
   }

   protected abstract String getDataKey();

   /** The view's data was reset; nothing to do by default. */
   protected void onReset()
   {
   }

   protected boolean supportsExport()
   {
      // Exporting is off unless a subclass turns it on, and writeHtml then writes the view's part.
      return false;
   }

   /** Writes the view's part of an HTML export; nothing by default. */
   protected boolean writeHtml(PrintWriter out, File dir)
   {
      return true;
   }

   protected abstract ViewFilterPanel createViewFilterPanel();

   /** Makes the view's components; the subclasses add theirs. */
   protected void createComponents()
   {
   }

   /** The action of the view's toolbar button (shown in tree mode): its view settings. */
   @Override
   public BaseAction getTriggerAction()
   {
      return getOptionsAction();
   }

   public abstract StatisticsSource getStatisticsSource();

   public abstract StatisticsDetails getStatisticsDetails();

   public abstract String getKey();

   protected abstract int getNodeValue(CallTreeNode node, int column, int index);

   /** The selection changed: refresh what depends on it. */
   protected void onSelectionRefresh()
   {
      // Every selection change leads to reloadData unless a subclass overrides this.
      reloadData();
   }

   public boolean isCumulated()
   {
      // The allocation values of these views are not cumulated unless a subclass says so.
      return false;
   }

   /** The view's display mode model; none of its own by default. */
   protected DisplayModel getViewModel()
   {
      return null;
   }

   /** The display mode changed; nothing to do by default. */
   protected void onUpdated()
   {
   }

   /** The quick info of a node; none by default. */
   protected CallTreeNodeInfo createNodeInfo(CallTreeNode node)
   {
      return null;
   }

   /** The tree table showing the view's tree: a plain one of the model by default. */
   public TreeTable createView(TreeTableModel model, TreeCellRenderer renderer)
   {
      return new TreeTable(model);
   }

   /** The threads a selected node is shown for in other call trees: all threads. */
   @Override
   protected ThreadSelection getFilterOptions()
   {
      // A new selection is made on each call, holding only the all-threads marker.
      return new ThreadSelection(ThreadGroupItem.ALL_THREADS_MARKER);
   }

   /** The tree's nodes are allocation nodes. */
   @Override
   public CallTreeNode createNode(ProfileTreeData data, CallTreeModel model)
   {
      // Every node of the tree is an AllocationNode made from the node's profile data and the tree
      // model.
      return new AllocationNode(data, model);
   }

   /** The session's call tree settings, as the other call trees show; null without a session. */
   @Override
   public ViewData<?> getPrimaryData()
   {
      SessionConfig sessionConfig = getFrontend().getSessionConfig();
      return sessionConfig != null ? sessionConfig.getCallTreeSettings() : null;
   }

   @Override
   protected String getValueHeader()
   {
      // This is the header of the tree's value column.
      return "Allocations";
   }

   @Override
   protected boolean isExtended()
   {
      return false;
   }

   /** Allocation nodes are sorted by allocated size. */
   @Override
   protected MetricType getSortMode()
   {
      return MetricType.SIZE;
   }

   /** The view wants its data while it is showing, as the other call trees do. */
   @Override
   public boolean isVisibleFor(String key)
   {
      // The key is not consulted: only whether the view is showing decides.
      return isShowing();
   }

   /** The detail of a node, as the call tree view gives it. */
   protected DetailProvider createDetail(DefaultMutableTreeNode node)
   {
      return super.getDetailProvider(node);
   }

   /** The panel of the tree as the call tree view wraps it. */
   protected JPanel decoratePanel(JPanel panel)
   {
      return super.wrapPanel(panel);
   }

   /** The selection is taken again after the view's mode changed. */
   protected void reselect()
   {
      // This goes through onSelectionRefresh, so a subclass that overrides it also applies after a
      // mode change.
      onSelectionRefresh();
   }

   /** The help topic the view is described under. */
   /** Takes the view's help topic; the view is then complete and is built, as a view title builds the others. */
   public void setHelpTopic(String helpTopic)
   {
      this.helpTopic = helpTopic;
      // The topic is stored before ensureBuilt, so building the view already sees it.
      ensureBuilt();
   }

   public String getHelpTopic()
   {
      return helpTopic;
   }

   /** The filter row above the tree; none by default. */
   protected FilterPanel createFilterPanel()
   {
      return null;
   }

   /** The panel holding the view's tree (its tree manager is the shown tree's). */
   public TreeHolderPanel getTreePanel()
   {
      return getTreeHolder();
   }

   /** Whether the view shows a tree or a tree map. */
   public DisplayMode getTreeMode()
   {
      return getDisplayMode();
   }

   /** The tree map side of the shown tree: its zoomed and selected nodes. */
   public SelectionHandler getSelectionHandler()
   {
      return getCurrentView();
   }

   /** The tool bar items of the view: the call tree's tool bar entries. */
   public MenuBuilder getPrimaryActionBar()
   {
      // A new builder is made on each call, so asking for the bar again does not add its entries
      // twice.
      MenuBuilder bar = new MenuBuilder();
      addToolbarEntries(bar);
      return bar;
   }

   /** The view's further items: the call tree's layout entries (expansion, hiding, export). */
   public MenuBuilder getSecondaryActionBar()
   {
      // A new builder is made on each call, as for the primary bar.
      MenuBuilder bar = new MenuBuilder();
      addLayoutEntries(bar);
      return bar;
   }

   /** Shows the tree (null clears it). */
   public void setSummaryData(InvocationFilter filter)
   {
      setFrames(filter);
   }

   /** A result arrived: shows its tree; the totals are the tree's own and are not kept. */
   public void setFilterData(InvocationFilter filter, TreeTotals totals)
   {
      setFrames(filter);
   }

   /** The object set is about to be refreshed: the tree's selection and expansion are kept for the new tree. */
   public void prepareTreeRefresh()
   {
      // The state is read before the object set changes. Read afterwards, it would describe the
      // new tree instead of the one to restore.
      captureState(getState());
   }

   /** Draws the tree's rows again. */
   public void updateView()
   {
      refreshTreeView();
   }

   /** The heap walker's filter or settings changed: handled as the call tree's session event. */
   public void onFilterChanged(SessionEvent event)
   {
      onSessionEvent(event);
   }
}
