package com.zendeno.frontend.memory.allocation;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.calltree.actions.RemoveSubTreeAction;
import com.zendeno.frontend.calltree.actions.RestoreSubTreesAction;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.common.viewdata.ViewData;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.ui.memory.allocation.AllocationNode;
import com.zendeno.session.SessionConfig;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.CallTreeRootTab;
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.common.ui.viewmode.ViewModeComboBox;
import com.zendeno.frontend.detail.DetailProvider;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.threads.chooser.ThreadGroupItem;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.session.export.CommandContext;

import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base of the live memory section's allocation call tree: a call tree view of the
 * {@link LiveMemoryView} it belongs to, made with the allocation context of that section. The
 * hooks below are what the allocation tree fills in; the tree itself is the call tree view's.
 */
public abstract class AbstractAllocationView extends AbstractCallTreeView implements CallTreeHost
{
   private final LiveMemoryView memoryView;
   private final AllocationViewContext viewContext;

   protected AbstractAllocationView(LiveMemoryView memoryView, AllocationViewContext viewContext)
   {
      super(ViewContext.DEFAULT);
      this.memoryView = memoryView;
      this.viewContext = viewContext;
   }

   /** The live memory section this view is shown in. */
   public LiveMemoryView getMemoryView()
   {
      return memoryView;
   }

   public AllocationViewContext getViewContext()
   {
      return viewContext;
   }

   /** The call tree view's remove action. */
   public RemoveSubTreeAction getViewSettings()
   {
      return getHotSpotAction();
   }

   /** The call tree view's restore action for removed sub trees. */
   public RestoreSubTreesAction getRemovedPanel()
   {
      return getMergeAction();
   }

   public abstract DetailProvider getTreeNodeView(DefaultMutableTreeNode node);

   protected abstract CallTreeNodeInfo createNodeModel(CallTreeNode container);

   protected abstract boolean supportsSelection();

   public abstract String getSettingsKey();

   public abstract String getTreeName();

   public abstract boolean isAggregateView();

   protected abstract void refreshOnFocus();

   public abstract void requestUpdate(boolean clear, boolean navigateAfter, boolean clearFlame);

   public abstract boolean isDetachable();

   protected abstract boolean isToolbarVisible();

   public abstract void addToolbarComponents(JComponent bar);

   protected abstract int getCountForNode(CallTreeNode node, int who, int method);

   protected abstract String getNodeTypeName();

   protected abstract ViewModeComboBox getViewModeCombo();

   public abstract void refreshPassively();

   protected abstract TreeListener createSelectionHandler();

   protected abstract CallTreeRootTab createBacktraceHandler();

   public abstract Object getHotSpotSource();

   public abstract Object getAllocationSource();

   public abstract Object getSettingsSource();

   public abstract Object getFilterModel();

   protected abstract boolean isSortable();

   protected abstract boolean isExpandable();

   public abstract CallTreeNode getSelectedNode();

   /** Restores the view's settings; false if they could not be read. */
   public boolean restoreFromProperties(Properties properties, CommandContext context)
   {
      return restoreState(properties, context);
   }

   /** Whether the shown allocations are restricted to filtered classes; not by default. */
   public boolean isFilteredByClass()
   {
      return false;
   }

   /** The connection is gone: the tree keeps what it shows. */
   public void resetOnDisconnect()
   {
   }

   /** Writes the view's settings before they are saved. */
   public void flushSettings()
   {
   }

   public void onSessionEnd()
   {
   }

   public void onProfilingEvent(ProfilerMessage message)
   {
   }

   /** Whether the selection may be shown in the heap walker: only with a selected node. */
   public boolean canShowInHeapWalker()
   {
      return getSelectedNode() != null;
   }

   protected void createViewModeCombo()
   {
   }

   protected void addViewModeListener()
   {
   }

   protected void addExtraColumns(MenuBuilder builder)
   {
   }

   protected void addHeaderButtons(MenuBuilder builder)
   {
   }

   /** A new backtrace selection: its state becomes the view's state. */
   protected void onSelectionChanged(TreeListener listener)
   {
      setPendingState(listener);
   }

   /** The frames from the root to the given node, as a request names a node. */
   protected List<InvocationNode> getNodePath(CallTreeNode node)
   {
      return getFrames(node);
   }

   /** The view's tree; cleared, it waits for the next result. */
   protected void clearNodes()
   {
      setFrames((InvocationFilter)null);
   }

   /** The threads a selected node is shown for in other call trees: all threads. */
   @Override
   protected ThreadSelection getFilterOptions()
   {
      return new ThreadSelection(ThreadGroupItem.ALL_THREADS_MARKER);
   }

   /** The view is its own call tree host. */
   @Override
   public CallTreeHost getSettings()
   {
      return this;
   }

   /** The aggregation level, the one chosen in the live memory section. */
   @Override
   public ElementType getElementType()
   {
      return (ElementType)memoryView.getComboModel().getSelectedItem();
   }

   @Override
   public void setElementType(ElementType type)
   {
      memoryView.getComboModel().setSelectedItem(type);
   }

   /** The tree's nodes are allocation nodes. */
   @Override
   public CallTreeNode createNode(ProfileTreeData data, CallTreeModel model)
   {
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

   /** The live tree has data while the session is connected. */
   @Override
   protected boolean isDataAvailable()
   {
      return getFrontend().getConnection().isConnected();
   }

   /** The view wants its data while it is showing, as the other call trees do. */
   @Override
   public boolean isVisibleFor(String key)
   {
      return isShowing();
   }
}
