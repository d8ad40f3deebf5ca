/*
 * Runs the live allocation call tree. It sends AllocationRequest messages over the profiler
 * connection and displays the AllocationResponse whose request id matches the last one sent.
 * Request inputs come from the current frames or the selection listener's frame filter, the
 * element type, the thread and state selection, the aggregation mode and the root path. Size bar
 * options and the set-root action are created with the view's actions, turned off on disconnect,
 * and their settings are stored on flush and at session end. The view also creates allocation
 * backtrace nodes and analysis contexts for merged-backtrace analysis, with its class filtering
 * and view filter passed along.
 */
package com.zendeno.frontend.memory.allocation;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.core.session.Command;
import com.zendeno.core.comm.request.ExpandNodeRequest;
import com.zendeno.core.protocol.request.AllocationRequest;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.protocol.response.AllocationResponse;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailProvider;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.common.ui.viewmode.ViewModeComboBox;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.settings2.AllocationsMonitorSettings;
import com.zendeno.frontend.settings.view.TransientSettings;
import com.zendeno.frontend.settings2.TransientSettingsBase;
import com.zendeno.frontend.ui.memory.allocation.AllocationNodeInfo;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.CallTreeRootTab;
import com.zendeno.frontend.calltree2.SelectionHandler;
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.calltree.actions.ResetRootAction;
import com.zendeno.frontend.calltree.actions.SetRootAction;
import com.zendeno.frontend.calltree.cumulated.MergedBacktracesFactory;
import com.zendeno.frontend.calltree.cumulated.actions.AllocationNode;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisSpec;
import com.zendeno.frontend.calltree.cumulated.actions.AnalyzeMenu;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.export.CommandContext;
import com.zendeno.session.recording.AllocationConfig;
import com.zendeno.session.recording.AllocationSource;
import com.zendeno.session.recording.SettingsSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class AllocationsTreeView extends AbstractAllocationView implements MessageListener, CallTreeHost, MergedBacktracesFactory
{
   // Fields
   private static final String TREE_KEY = "zendeno.views.memory.allocationsMonitor";
   /**
    * Holds the id of the most recent request; -1 means none is pending. Each send overwrites it,
    * so responses to older requests are not displayed.
    */
   private int pendingRequestId = -1;
   private AllocationsMonitorSettings filterPanel;
   private ViewModeComboBox viewModeCombo;
   private SetRootAction filterToolbar;
   private AnalyzeMenu sizeBarOptions;

   // Constructors
   public AllocationsTreeView(LiveMemoryView view, AllocationViewContext viewContext)
   {
      super(view, viewContext);
      setTitle("Allocation Call Tree");
      // The view registers for AllocationResponse messages at construction, so onProfilingEvent
      // receives them from then on.
      view.getFrontend().getConnection().addMessageListener(AllocationResponse.class, this);
   }

   @Override
   public boolean isRootPathVisible()
   {
      return false;
   }

   @Override
   public DetailProvider getTreeNodeView(DefaultMutableTreeNode node)
   {
      return createDetailProvider(node);
   }

   @Override
   protected CallTreeNodeInfo createNodeModel(CallTreeNode container)
   {
      // Quick info for each node uses the allocation quick-info command and the node options from
      // the session's allocation config.
      return new AllocationNodeInfo(container, Command.QUICK_INFO_ALLOCATION_NODE, getAllocationConfig().getNodeOptions());
   }

   @Override
   protected CallTreeModel createCallTreeModel()
   {
      return new AllocationViewModel(this);
   }

   @Override
   public SetRootAction getListener()
   {
      return filterToolbar;
   }

   @Override
   public ResetRootAction getTreeListener()
   {
      return getCallTreePanel().getResetRootAction();
   }

   public AnalyzeMenu getSizeBarOptions()
   {
      return sizeBarOptions;
   }

   @Override
   protected boolean supportsSelection()
   {
      return true;
   }

   @Override
   public void refreshView()
   {
      // The root path is set before the view options.
      getCallTreePanel().setRootPath(getRootPath());
      getCallTreePanel().setViewOptions(getViewSettings().getOptions());
   }

   @Override
   public List<InvocationNode> getRootPath()
   {
      return getStackFrames();
   }

   @Override
   public TreeCellRenderer createRenderer()
   {
      return new AllocationNodeView(this);
   }

   @Override
   public String getSettingsKey()
   {
      return TREE_KEY;
   }

   @Override
   public String getTreeName()
   {
      return "AllocationTree";
   }

   @Override
   public boolean restoreFromProperties(Properties properties, CommandContext context)
   {
      // The restoring flag surrounds only the base restore and is cleared on both paths before the
      // update request is sent.
      setRestoring(true);
      if (!super.restoreFromProperties(properties, context))
      {
         setRestoring(false);
         return false;
      }
      else
      {
         setRestoring(false);
         // After a successful restore, an update is requested with navigation and flame clearing.
         // Restoring expansion and selection is queued for later, not run inline.
         requestUpdate(false, true, true);
         SwingStyles.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               AllocationsTreeView.this.restoreExpansion();
               AllocationsTreeView.this.restoreSelection(AllocationsTreeView.this.getTree());
            }
         });
         return true;
      }
   }

   public AllocationConfig getAllocationConfig()
   {
      SessionConfig session = getFrontend().getSessionConfig();
      // Returns null when no session config exists. Callers such as isFilteredByClass check for
      // this.
      return session != null ? session.getAllocationConfig() : null;
   }

   @Override
   public boolean isFilteredByClass()
   {
      if (getAllocationConfig() != null)
      {
         return getAllocationConfig().isFiltered();
      }
      else
      {
         return super.isFilteredByClass();
      }
   }

   @Override
   public void resetOnDisconnect()
   {
      super.resetOnDisconnect();
      // Clearing the pending id before disabling the actions means a late response to a request
      // from before the disconnect is no longer shown.
      pendingRequestId = -1;
      sizeBarOptions.setEnabled(false);
      filterToolbar.setEnabled(false);
   }

   @Override
   public void flushSettings()
   {
      super.flushSettings();
      sizeBarOptions.storeSettings();
   }

   @Override
   public void onSessionEnd()
   {
      // Settings are stored before the base session end logic runs.
      sizeBarOptions.storeSettings();
      super.onSessionEnd();
   }

   @Override
   public synchronized void onProfilingEvent(ProfilerMessage message)
   {
      super.onProfilingEvent(message);

      // Base handling runs for every message. Only the response to the pending request stops the
      // progress display and draws the returned root and totals.
      if (message.getRequestId() == pendingRequestId)
      {
         stopProgress();
         AllocationResponse snapshotMessage = (AllocationResponse)message.getPayload();
         displayResult(snapshotMessage.getRoot(), snapshotMessage.getTotals());
      }
   }

   @Override
   public com.zendeno.frontend.ui.memory.allocation.AllocationNode getSelectedNode()
   {
      TreePath nodePath = getTree().getSelectionPath();
      if (nodePath == null)
      {
         return null;
      }

      // The last path component is assumed to be an AllocationNode from the allocation UI package.
      // That type has the same simple name as the imported cumulated-action AllocationNode.
      return (com.zendeno.frontend.ui.memory.allocation.AllocationNode)nodePath.getLastPathComponent();
   }

   @Override
   public boolean canShowInHeapWalker()
   {
      // The heap walker cannot apply the view filter.
      String filterDefinition = getFilterPanel().getFilterText();
      // A non-empty view filter blocks the heap walker and shows a message, because the heap
      // walker cannot apply that filter.
      if (filterDefinition != null && !filterDefinition.isEmpty())
      {
         FrontendUi.showMessage(this, "View filter not supported",
            "Please remove the view filter in order to show the selection in the heap walker", 2);
         return false;
      }
      else
      {
         return super.canShowInHeapWalker();
      }
   }

   @Override
   public boolean isAggregateView()
   {
      return getFrontend().getSessionConfig().getAllocationConfig().isFiltered();
   }

   @Override
   protected void refreshOnFocus()
   {
      requestUpdate(false, false, true);
   }

   @Override
   public synchronized void requestUpdate(boolean clear, boolean navigateAfter, boolean clearFlame)
   {
      // Updates use the current frames as the filter. A selection change uses the listener's frame
      // filter instead.
      sendRequest(clear, navigateAfter, clearFlame, getCurrentFrames());
   }

   public synchronized void sendRequest(boolean clear, boolean navigateAfter, boolean clearFlame, InvocationFilter filter)
   {
      FrontendWindow frontend = getFrontend();
      // When disconnected, nothing is sent and pendingRequestId keeps its old value.
      if (!frontend.getConnection().isConnected())
      {
         return;
      }

      AllocationRequest request = new AllocationRequest(navigateAfter, getElementType(), getThreadSelection(), filter, getStateFilter(), clear,
         getAggregationMode(), 0, getRequestFlags(clearFlame), getRootPath());
      // The id returned by the connection becomes the one onProfilingEvent waits for.
      pendingRequestId = frontend.getConnection().sendRequest(prepareRequest(request));
   }

   @Override
   public boolean isDetachable()
   {
      return false;
   }

   @Override
   protected boolean isToolbarVisible()
   {
      return false;
   }

   @Override
   protected void createActions()
   {
      super.createActions();

      filterToolbar = new SetRootAction();
      sizeBarOptions = new AnalyzeMenu();
   }

   @Override
   protected void createViewModeCombo()
   {
      // The field is set before the base method runs, so getViewModeCombo already returns it if
      // the base code asks for it.
      viewModeCombo = SwingStyles.install(new ViewModeComboBox());
      super.createViewModeCombo();
   }

   @Override
   protected void addViewModeListener()
   {
      super.addViewModeListener();
      viewModeCombo.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // Changing the view mode drops the current nodes and expansion state. A new request is
            // sent only when the view is not frozen.
            AllocationsTreeView.this.clearNodes();
            AllocationsTreeView.this.getExpansionState().reset();
            if (!AllocationsTreeView.this.isFrozen())
            {
               requestUpdate(false, false, false);
            }
         }
      });
   }

   @Override
   protected void addExtraColumns(MenuBuilder builder)
   {
      super.addExtraColumns(builder);
      builder.add(filterToolbar, MenuBuilder.VIEW_SECTION);
      builder.add(getTreeListener(), MenuBuilder.VIEW_SECTION);
      builder.add(sizeBarOptions.getAction(), MenuBuilder.VIEW_SECTION);
      builder.addSeparator(MenuBuilder.VIEW_SECTION);
   }

   @Override
   protected void addHeaderButtons(MenuBuilder builder)
   {
      super.addHeaderButtons(builder);
      builder.add(sizeBarOptions.createButton(true), MenuBuilder.TRAILING);
   }

   @Override
   public void addToolbarComponents(JComponent bar)
   {
      bar.add(new JLabel("View mode:"));
      bar.add(viewModeCombo);
   }

   public TransientSettingsBase getSettingsPanel()
   {
      // Created lazily and only while a session is active. Until then this returns null.
      if (filterPanel == null && isSessionActive())
      {
         filterPanel = new AllocationsMonitorSettings(getFrontend(), true);
      }

      return filterPanel;
   }

   @Override
   protected int getCountForNode(CallTreeNode node, int who, int method)
   {
      // The count is queried synchronously through the connection for the node's path, method and
      // who values.
      ExpandNodeRequest request = new ExpandNodeRequest(getNodePath(node), method, who);
      return getFrontend().getConnection().queryCount(request);
   }

   @Override
   protected String getNodeTypeName()
   {
      return "allocations";
   }

   @Override
   protected ViewModeComboBox getViewModeCombo()
   {
      return viewModeCombo;
   }

   @Override
   public void refreshPassively()
   {
      requestUpdate(false, false, false);
   }

   @Override
   public SelectionHandler getTreeNodeFilter(JTree tree)
   {
      return new AllocationTreeView(this, tree);
   }

   @Override
   protected TreeListener createSelectionHandler()
   {
      return new AllocationTreeListener(this);
   }

   @Override
   protected void onSelectionChanged(TreeListener listener)
   {
      super.onSelectionChanged(listener);
      // The base handling runs first, then a new request filtered by the listener's frames
      // replaces any pending one.
      sendRequest(false, false, false, listener.getFrameFilter());
   }

   @Override
   protected CallTreeRootTab createBacktraceHandler()
   {
      return new AllocationTreeFactory(this);
   }

   public AllocationNode createBacktraceNode(DefaultMutableTreeNode hostNode, List<InvocationNode> stackFrames, AnalysisSpec spec)
   {
      MethodMatcher matcher = getFrontend().getConnection().getMethodMatcher();
      ViewFilterPanel panel = getFilterPanel();
      // Class filtering is passed in negated, together with the current view filter text and the
      // selected filter.
      return new AllocationNode(hostNode, spec, stackFrames, getElementType(), getThreadSelection(), getAggregationMode(),
         !isFilteredByClass(), getExpansionState(), getCallTreePanel().getDisplaySettings(), this, matcher, panel.getFilterText(),
         panel.getSelectedFilter());
   }

   @Override
   public CallTreeHost getHotSpotSource()
   {
      return this;
   }

   @Override
   protected boolean isSortable()
   {
      return true;
   }

   @Override
   protected boolean isExpandable()
   {
      return false;
   }

   @Override
   public AllocationSource getAllocationSource()
   {
      return getAllocationConfig();
   }

   @Override
   public SettingsSource getSettingsSource()
   {
      return getAllocationConfig();
   }

   @Override
   public TransientSettings getFilterModel()
   {
      return getSettingsPanel();
   }

   @Override
   public AnalysisContext createAnalysisContext(DefaultMutableTreeNode hostNode, List frames, AnalysisSpec spec)
   {
      // This delegates to createBacktraceNode, so every analysis context is an AllocationNode
      // built from the raw frame list.
      return createBacktraceNode(hostNode, frames, spec);
   }
}
