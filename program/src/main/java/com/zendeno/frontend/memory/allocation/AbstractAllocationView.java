package com.zendeno.frontend.memory.allocation;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.heapwalker.views.AllocationsView;
import com.zendeno.frontend.j.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.calltree.actions.RemoveSubTreeAction;
import com.zendeno.frontend.calltree.actions.RestoreSubTreesAction;
import com.zendeno.core.protocol.request.AllocationRequest;
import com.zendeno.core.protocol.request.ClassFilter;
import com.zendeno.core.session.memory.RecordingMode;
import com.zendeno.core.session.parameters.Liveness;
import com.zendeno.core.tree.TreeUtils.TreeTotals;
import com.zendeno.session.recording.AllocationConfig;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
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
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.common.ui.viewmode.ViewModeComboBox;
import com.zendeno.frontend.detail.DetailProvider;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.threads.chooser.ThreadGroupItem;
import com.zendeno.frontend.views.common.FilterContextMenu;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.session.export.CommandContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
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
   private Action findAction;
   private Action heapWalkerAction;
   private ViewFilterPanel footer;

   protected AbstractAllocationView(LiveMemoryView memoryView, AllocationViewContext viewContext)
   {
      // memoryView and viewContext are set only after super returns; anything the call tree view's
      // constructor calls sees them null.
      super(memoryView);
      this.memoryView = memoryView;
      this.viewContext = viewContext;
   }

   /** The live memory section this view is shown in. */
   public LiveMemoryView getMemoryView()
   {
      return memoryView;
   }

   /**
    * What shows the objects of the tree's root and removed sub-trees: the live memory section (its
    * reset root action, root path, removed sub-trees and display settings).
    */
   public LiveMemoryView getCallTreePanel()
   {
      return memoryView;
   }

   public AllocationViewContext getViewContext()
   {
      return viewContext;
   }

   /** The view filter below the tree, whose text the analyses and the heap walker's check read. */
   @Override
   protected void initControls()
   {
      super.initControls();
      // The footer is made here and added in layoutComponents, so initControls must run first;
      // until then getFooter gives null.
      footer = new FilterContextMenu(getFrontendWindow());
   }

   @Override
   protected ViewFilterPanel getFooter()
   {
      return footer;
   }

   @Override
   protected void layoutComponents()
   {
      super.layoutComponents();
      getContentPanel().add(footer, BorderLayout.SOUTH);
   }

   /** A new root or removed sub-trees: the tree is asked for again. */
   @Override
   public void onViewChanged()
   {
      // All three flags false: the tree is asked for again without clearing it or navigating
      // afterwards.
      requestUpdate(false, false, false);
   }

   /** The tree's sub-trees can be removed: the live memory section takes the removed ones ({@link #getViewSettings()}). */
   @Override
   protected boolean supportsSubTreeRemoval()
   {
      return true;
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

   /**
    * "Find": the quick search of the tree begins (its search field pops up), as typing in the tree begins it.
    */
   public Action getFindAction()
   {
      if (findAction == null)
      {
         // Made on the first call and kept, so every caller gets the same action.
         findAction = new BaseAction("Find")
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               JTree tree = getTree();
               // Without a tree there is nothing to search.
               if (tree != null)
               {
                  getQuickSearch().showPopup(tree);
               }
            }
         };
      }
      return findAction;
   }

   /**
    * "Show In Heap Walker": where the selection may be shown there, the heap walker is shown; with an
    * object set shown there, its allocations view shows the selected node (cumulated where this tree
    * aggregates) and selects its objects.
    */
   public Action getHeapWalkerAction()
   {
      if (heapWalkerAction == null)
      {
         heapWalkerAction = new BaseAction("Show In Heap Walker")
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               // Checked when the action runs: without a selected node the heap walker is not even
               // shown.
               if (canShowInHeapWalker())
               {
                  // The heap walker is shown before the node is passed on; showInHeapWalker may
                  // still return without showing it there.
                  getFrontend().getMainPanel().getSidebar().selectByClass(HeapWalkerView.class);
                  showInHeapWalker(getSelectedNode());
               }
            }
         };
      }
      return heapWalkerAction;
   }

   private void showInHeapWalker(CallTreeNode node)
   {
      com.zendeno.frontend.heapwalker.HeapWalkerView walker = memoryView.getHeapWalkerView().getHeapWalkerView();
      // No object set in the heap walker, or a node that is no allocation node: only the heap
      // walker is shown.
      if (walker.getCurrentSet() == null || !(node instanceof AllocationNode))
      {
         return;
      }
      WalkerPanel panel = walker.getWalkerPanel();
      // The allocations view is made current before it gets the node.
      panel.showView(AllocationsView.ALLOCATIONS, true, true, null);
      // Aggregating trees show the cumulated tree; both calls use this view's aggregation level
      // and the heap walker's time window.
      if (isAggregated())
      {
         panel.getAllocationsView().showCumulatedTree((AllocationNode) node, getElementType(), walker.getTimeWindow());
      }
      else
      {
         panel.getAllocationsView().showTree((AllocationNode) node, getElementType(), walker.getTimeWindow());
      }
   }

   /** Whether the selection may be shown in the heap walker: only with a selected node. */
   public boolean canShowInHeapWalker()
   {
      // Looks only at the selection; the heap walker's object set and the node's type are checked
      // later, in showInHeapWalker.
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

   /** The view's menu: the call tree's entries, then the allocation tree's own (its extra columns). */
   @Override
   protected void addLayoutEntries(MenuBuilder builder)
   {
      super.addLayoutEntries(builder);
      addExtraColumns(builder);
   }

   /** The view's action bar: its header buttons. */
   @Override
   protected void addActionBarEntries(MenuBuilder builder)
   {
      super.addActionBarEntries(builder);
      addHeaderButtons(builder);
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
      // The cast fixes which setFrames a null argument goes to.
      setFrames((InvocationFilter)null);
   }

   /** The threads a selected node is shown for in other call trees: all threads. */
   @Override
   protected ThreadSelection getFilterOptions()
   {
      // A new selection of all threads on each call, whatever thread is chosen elsewhere.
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
      // Read and written through the section's combo model, so the level is the one the live
      // memory section shows; the model must hold ElementType items, or the cast throws.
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
      // Nodes made here are AllocationNodes, the type showInHeapWalker needs.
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
      // The key is not looked at: while showing, the view wants data of every kind.
      return isShowing();
   }

   /** The detail of a node, as the call tree view gives it. */
   protected DetailProvider createDetailProvider(DefaultMutableTreeNode node)
   {
      // Goes to the call tree view's own provider, past the override below; a getTreeNodeView that
      // wants the default detail must call this, as calling getDetailProvider would come back to
      // it without end.
      return super.getDetailProvider(node);
   }

   /** The detail of a node is what the view's {@link #getTreeNodeView} gives. */
   @Override
   protected DetailProvider getDetailProvider(DefaultMutableTreeNode node)
   {
      return getTreeNodeView(node);
   }

   /** The allocation recording settings of the session; null without a session. */
   private AllocationConfig getRecordingConfig()
   {
      SessionConfig sessionConfig = getFrontend().getSessionConfig();
      return sessionConfig != null ? sessionConfig.getAllocationConfig() : null;
   }

   /** The objects shown: those the session records (live only, or live and garbage collected). */
   protected Liveness getThreadSelection()
   {
      AllocationConfig config = getRecordingConfig();
      // LIVE unless the session records garbage collected objects too; without a session, LIVE.
      return config != null && config.getRecordingMode() == RecordingMode.LIVE_AND_GCED ? Liveness.ALL : Liveness.LIVE;
   }

   /** The class or package recording is restricted to; empty for all classes. */
   protected ClassFilter getAggregationMode()
   {
      AllocationConfig config = getRecordingConfig();
      return new ClassFilter(config != null ? config.getClassFilter() : "");
   }

   /** The expanded nodes a request asks the tree for: the frames of the selected path. */
   protected List<ProfileTreeData> getStateFilter()
   {
      return getSelectedPathFrames();
   }

   /** Whether the requested tree is cumulated: as the view aggregates. */
   protected boolean getRequestFlags(boolean clearFlame)
   {
      return isAggregated();
   }

   /** The request as it is sent; subclasses may add to it. */
   protected AllocationRequest prepareRequest(AllocationRequest request)
   {
      // An override may add to the request or return another one.
      return request;
   }

   /** A reply arrived: the tree panel shows its tree. */
   protected void displayResult(InvocationFilter root, TreeTotals totals)
   {
      // The holder's message is cleared first, so no earlier message stays over the new tree.
      getTreeHolder().clearMessage();
      setFrames(root);
   }

   /** The request shows no progress dialog of its own: nothing to stop. */
   protected void stopProgress()
   {
   }

   /** Expands the tree again as the view's state keeps it. */
   protected void restoreExpansion()
   {
      applyState(getState());
   }

   /** Shows the kept selection of the given tree. */
   protected void restoreSelection(JTree tree)
   {
      TreePath path = tree.getSelectionPath();
      // Without a selection nothing is scrolled.
      if (path != null)
      {
         tree.scrollPathToVisible(path);
      }
   }

   /** Whether a session is open, which the session's settings need. */
   protected boolean isSessionActive()
   {
      return getFrontend().getSessionConfig() != null;
   }

   /** Whether the view is frozen; the live tree follows every update. */
   protected boolean isFrozen()
   {
      return false;
   }

   /**
    * What holds the tree's shown state: the live memory section, which a backtrace analysis returns
    * to and whose {@code reset()} drops what its views show.
    */
   protected LiveMemoryView getExpansionState()
   {
      return memoryView;
   }
}
