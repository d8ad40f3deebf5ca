/*
 * Base class for call-tree views. buildModel turns an InvocationFilter into a CallTreeModel, and
 * applyTree installs that model in the tree holder's current ThreadTreeManager, carrying over
 * selection, collapsed paths, the search highlight and tree-map focus. onMessage routes agent
 * messages by type: ExpandResponse messages go to the current entry, or to the quick-search thread
 * when their request id equals searchRow; all other messages go to messageReceived. A lazily
 * started daemon QuickSearchThread walks the nodes. When it reaches an unfetched placeholder, it
 * requests a remote expansion and blocks on its own monitor until onRowUpdated hands back the
 * answer. View parameters for history navigation live in TreeListener objects (currentState,
 * pendingState) and are reapplied through runSilently; abstract methods supply the element type,
 * primary data, node creation and headers.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.treetable.TreeTableCellRenderer;
import com.welneria.framework.gui.treetable.TreeTableModel;
import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.ProgressDialog;
import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.TreeUtil;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.itemaction.ActionTarget;
import com.welneria.framework.gui.itemaction.ItemActionEvent;
import com.welneria.framework.gui.itemaction.ItemActionHandler;
import com.welneria.framework.gui.popup.PopupMessage;
import com.welneria.framework.gui.quicksearch.QuickSearchController;
import com.welneria.framework.gui.search.SearchHost;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.welneria.framework.gui.search.SearchMatcher;
import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.SearchableTree;
import com.welneria.framework.gui.tree.TreeComponent;
import com.welneria.framework.gui.treemap.ViewNode;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zendeno.agent.probe.Probe;
import com.zendeno.cli.CliOption;
import com.zendeno.session.ProbeData;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.export.CommandContext;
import com.zendeno.session.messages.MessageId;
import com.zendeno.common.viewdata.ViewData;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.common.viewdata.payload.ViewDataPayload;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.calltree.InvocationRecord;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.comm.message.ExpandResponse;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.session.snapshot.SnapshotEvent;
import com.zendeno.core.comm.message.TreeDataMessage;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.comm.request.ExpandNodeRequest;
import com.zendeno.core.model.filter.FilterSet;
import com.zendeno.core.comm.request.ProfileSettings;
import com.zendeno.core.comm.request.ProfilingProvider;
import com.zendeno.core.comm.request.SiteInvocationsRequest;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.ui.base.CallSiteItem;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.ui.base.DetailItem;
import com.zendeno.frontend.detail.DetailProvider;
import com.zendeno.frontend.common.ui.viewmode.ViewModeComboBox;
import com.zendeno.frontend.detail.common.tree.actions.DetailAction;
import com.zendeno.frontend.views.base.tree.SummaryPanel;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.JumpToSiteAction;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.ui.base.probe.ProbeItem;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.ui.base.tree.NodeFactoryBase;
import com.zendeno.frontend.ui.base.tree.TreeDataBase;
import com.zendeno.frontend.ui.base.tree.TreeTableView;
import com.zendeno.frontend.view.cpu.calltree.CallTreeCellRenderer;
import com.zendeno.frontend.ui.base.tree.TreeViewBase;
import com.zendeno.frontend.ui.detail.tree.TreeOptionsOwner;
import com.zendeno.frontend.detail.common.tree.actions.DetailAction;
import com.zendeno.frontend.ui.base.viewmode.TreeMapPanel;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.ui.base.viewmode.actions.CopyActions;
import com.zendeno.frontend.ui.base.viewmode.actions.DetailActions;
import com.zendeno.frontend.ui.base.viewmode.actions.FilterActions;
import com.zendeno.frontend.ui.base.viewmode.actions.SourceActions;
import com.zendeno.frontend.j.CliOptions;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.common.EventTextKt;
import com.zendeno.frontend.calltree.actions.AddExceptionalMethodAction;
import com.zendeno.frontend.calltree.actions.AddTriggerAction;
import com.zendeno.frontend.calltree.actions.MergeSplitAction;
import com.zendeno.frontend.calltree.actions.RemoveSubTreeAction;
import com.zendeno.frontend.calltree.actions.RestoreSubTreesAction;
import com.zendeno.frontend.calltree.actions.ShowCallGraphAction;
import com.zendeno.frontend.calltree.actions.ShowHiddenAction;
import com.zendeno.frontend.calltree.actions.SplitMethodScriptAction;
import com.zendeno.frontend.calltree.actions.HideSelectedAction;
import com.zendeno.frontend.invocation.hidden.ElementIdentityKey;
import com.zendeno.frontend.invocation.hidden.HiddenElementKey;
import com.zendeno.frontend.invocation.hidden.HiddenElementsDialog;
import com.zendeno.frontend.filter.action.AddFilterFromSelectionAction;
import com.zendeno.frontend.views.analysis.render.EmptyCellRenderer;
import com.zendeno.frontend.calltree.cumulated.AnalysisBase;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.probe.ProbePanel2;
import com.zendeno.frontend.j.g.actions.CallTreeAction;
import com.zendeno.frontend.views.probes.calltree.ProbeCallTreeView;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class AbstractCallTreeView extends TreeViewBase<FrontendWindow>
implements SearchHost, ItemActionHandler, MessageListener, TraceAware, TraceEventHandler, TreeOptionsOwner {
	/**
	 * Export property read by expandForExport; when it is "true", exports other than CSV expand
	 * all backtraces before writing.
	 */
	protected static final String EXPAND_BACKTRACES_KEY = "expandbacktraces";
    /**
     * Command-line description of the same key, with the allowed values and the default.
     */
    protected static final CliOption EXPAND_BACKTRACES_OPTION = new CliOption(
    		EXPAND_BACKTRACES_KEY, "true|false", "Expand backtraces in HTML or XML format. The default value is \"false\".");

	/**
	 * Property read in restoreState and parsed by the view mode settings; it is only consulted
	 * when supportsViewMode is true.
	 */
	private static final String VIEW_MODE_KEY = "viewmode";
	/**
	 * The allowed values come from formatChoices over every DisplayMode. addCliOptions adds this
	 * option only when the view supports view modes.
	 */
	private static final CliOption VIEW_MODE_OPTION = new CliOption(VIEW_MODE_KEY,
			formatChoices(DisplayMode.values()),
			"Selects the view mode for the export. The default value is \"tree\".");

	// The export's session option, listed with the call tree's options: their view settings are
	// the chosen session's.
	private static final CliOption SESSION_OPTION = new CliOption("session", "[session id]",
			"An alternate session from which the view settings of the call tree should be taken.");

	/**
	 * Passed to SearchMatcher.matches together with each candidate node's display name in
	 * searchFrom.
	 */
	private static final char[] SEARCH_SPECIAL_CHARS = new char[] {
		'(',
	};

	/**
	 * Created in initComponents. Most methods dereference it without a check, so they must not run
	 * before then; getCurrentView is the one that tests for null.
	 */
	private TreeHolderPanel treeHolder;
	private TreeHelper helper;
	/**
	 * True only while applyTree runs from applyFrames or handleJvmExit; callers read it through
	 * isRefreshing.
	 */
	private boolean refreshing = false;
	private ShowCallGraphAction sortAction;
	private AddTriggerAction expandAction;
	private AddExceptionalMethodAction collapseAction;
	private SplitMethodScriptAction showHiddenAction;
	private MergeSplitAction expandAllAction;
	private DetailActions detailAction;
	private FilterActions filterAction;
	private SourceActions sourceAction;
	private CopyActions copyAction;

	/**
	 * Comparator from createComparator, which returns null by default; with null, sortRoot returns
	 * the model unchanged.
	 */
	private NodeComparator sortComparator;

	private QuickSearchController quickSearch;
	/**
	 * Path of the last quick-search match, or the selection a search starts from. onFocusLost
	 * clears it, and applyTree remaps it into each new model or drops it.
	 */
	private TreePath searchPath;


	/**
	 * While true, search only records the new input and queues no further pass; the search thread
	 * resets it in a finally block after each pass.
	 */
	private boolean searching = false;
	/**
	 * Set by onFocusLost and cleared by onFocusGained; searchFrom stops walking as soon as it is
	 * true.
	 */
	private boolean searchCancelled = false;
	private QuickSearchSnapshot searchInput;

	private QuickSearchThread searchThread;
	/**
	 * Request id of the expansion the search thread is waiting for. onMessage compares each
	 * ExpandResponse's id with it, and -1 (set by reset and onRowUpdated) means no search
	 * expansion is outstanding.
	 */
	private int searchRow;

	/**
	 * Progress dialog for FetchEntireTreeTask, shown by onSessionStarted when isFetchAllRequired
	 * is true.
	 */
	ProgressDialog fetchDialog;

	private AddFilterFromSelectionAction exportAction;

	private DetailAction dataAction;

	private ShowHiddenAction hideNodesAction;
	private HiddenElementsDialog hiddenNodesDialog;
	private RemoveSubTreeAction hotSpotAction;
	private RestoreSubTreesAction mergeAction;
	private JButton filterButton;
	private TableColumn valueColumn;
	/**
	 * Tree-map node remembered by onTreeRequested. computeSelectedFrames adds it to the selection,
	 * and applyTree remaps it into the new model, selects it and clears it.
	 */
	private TreePath pendingSelectionPath;

	/**
	 * Entry whose selection counts in getActiveTreeHolder. It is set in onDataReceived and cleared
	 * by applyTree, applyState and reset.
	 */
	private ThreadTreeManager selectionHolder;
	/**
	 * Stack frames applyFrames navigates to when it is not given any; they are cleared once a tree
	 * has been applied.
	 */
	private List<InvocationNode> pendingStackFrames;
	/**
	 * Passed by setFrames as the skipRestore flag. setFramesAndRefresh resets it, so a value set
	 * here affects only the next call.
	 */
	private boolean keepSelection;

	/**
	 * When set, applyTree takes selected and collapsed paths from this state instead of the old
	 * tree and then clears it. Until then, getCurrentFrames answers with this state's frames.
	 */
	private TreeListener pendingState;
	/**
	 * Filled through getTreeLoader; runAfterLoadActions runs the queued actions once, at the end
	 * of the next applyTree.
	 */
	private final List<Runnable> afterLoadActions = new ArrayList<Runnable>();
	/**
	 * Set by showCallSite and jumpToInvocations. captureState uses its frames in place of the
	 * selection and then clears it.
	 */
	private TreePath pendingPath;
	/**
	 * Supplies the back and forward actions and the pending navigation state applyTree looks at.
	 */
	private NavigationControls summaryHolder;
	/**
	 * The current view parameters. onLoading replaces it with a fresh state, and applyState
	 * replaces it with a copy of the applied state.
	 */
	private TreeListener currentState;
	/**
	 * True while runSilently executes its runnable.
	 */
	private boolean restoring;

	/**
	 * Created on first use by chooseWindowTarget and reused afterwards.
	 */
	private SelectTargetWindowDialog selectionDialog;

	/**
	 * The filter most recently handed to buildModel.
	 */
	private InvocationFilter selectedTree;

	public AbstractCallTreeView(final ViewContext frontend) {
		// Uses the context's view set as the detail column.
		this(frontend, frontend.getViewSet());
	}

	public AbstractCallTreeView(final ViewContext frontend, final DetailColumn<FrontendWindow> context) {
		super(frontend, context);
		helper = new TreeHelper(this);
		summaryHolder = new NavigationControls();
		// createState is overridable and runs here, before any subclass field initializers, so an
		// override must not depend on its own fields.
		currentState = createState();

		final SessionController controller = getFrontend().getSessionController();
	    // The three registrations all reach onMessage. ExpandResponse messages are handled there;
	    // the other two types go on to messageReceived.
	    controller.addMessageListener(ExpandResponse.class, this);
	    controller.addMessageListener(TreeDataMessage.class, this);
	    controller.addMessageListener(SnapshotEvent.class, this);
	}

	public InvocationFilter getSelectedTree() {
		return selectedTree;
	}

	public MainPanel getFrontendContext() {
	    return getFrontend().getMainPanel();
	}

	public DetailAction getSortAction() {
		return sortAction;
	}

	public AddTriggerAction getExpandAction() {
		return expandAction;
	}

	public AddExceptionalMethodAction getCollapseAction() {
		return collapseAction;
	}

	public SplitMethodScriptAction getShowHiddenAction() {
		return showHiddenAction;
	}

	public MergeSplitAction getExpandAllAction() {
		return expandAllAction;
	}

	/**
	 * The last quick search input of the tree, null before the first search.
	 */
	public QuickSearchSnapshot getSearchFilter() {
		return searchInput;
	}

	public AddFilterFromSelectionAction getAddFilterAction() {
		return exportAction;
	}

	public DetailAction getDataAction() {
		return dataAction;
	}

	public ShowHiddenAction getHideNodesAction() {
		return hideNodesAction;
	}

	@Override
	public DetailActions getDetailActions() {
		return detailAction;
	}

	@Override
	public FilterActions getFilterActions() {
		return filterAction;
	}

	@Override
	public SourceActions getSourceActions() {
		return sourceAction;
	}

	@Override
	public CopyActions getCopyActions() {
		return copyAction;
	}

	public void onViewChanged() {
	}

	@Override
	protected void onSessionStarted(final CommandContext format) {
		super.onSessionStarted(format);
		if (isFetchAllRequired()) {
			final FetchEntireTreeTask task = new FetchEntireTreeTask(this);
			fetchDialog = new ProgressDialog(getWindow(), "ZendeNo", false,
					"Fetching entire tree ...", null, false, task, null);
			fetchDialog.setVisible(true);
		}
	}

	@Override
	public void onItemAction(final ItemActionEvent event) {
		getQuickSearch().stop();
	    final boolean connected = getFrontend().getSessionController().isConnected();
	    final ActionTarget target = event.getTarget();
	    final TreePath path = (TreePath) event.getContext();
	    if (target instanceof CallSiteItem) {
	      if (connected) {
	        showCallSite((CallSiteItem) target, path);
	      } else {
	        FrontendUi.showMessage(this,
	            "Call site unavailable",
	            "Call sites can only be shown while attached to the profiled JVM.",
	            JOptionPane.WARNING_MESSAGE);
	      }
	    } else if (target instanceof JumpToSiteAction) {
	      if (connected) {
	        showExecutionSite((JumpToSiteAction) target, path);
	      } else {
	        FrontendUi.showMessage(this,
	            "Execution site unavailable",
	            "Execution sites can only be shown while attached to the profiled JVM.",
	            JOptionPane.WARNING_MESSAGE);
	      }
	    } else if (target instanceof DetailItem) {
	      handleDetailItem(event);
	    } else if (target instanceof ProbeItem) {
	    	showProbeCallTree(event, (ProbeItem) target);
	    }
	}

	/**
	 * Searches the main panel's CliOptions views for one that holds the probe id, and uses only
	 * the first. That view's probe panel is initialised, and its sidebar item selected, while any
	 * existing probe call tree view is marked busy. If no such view existed before the selection,
	 * it is looked up again afterwards.
	 */
	private void showProbeCallTree(final ItemActionEvent event, final ProbeItem probeItem) {
		final int probeId = probeItem.getProbeId();
		for (final Iterator iterator = getFrontend().getMainPanel().findViews(CliOptions.class).iterator(); iterator.hasNext();) {
			final CliOptions probeViews = (CliOptions) iterator.next();
			final ProbePanel2 session = probeViews.getProbe(probeId);
			if (session == null) {
				continue;
			}

			final ProbePanel probePanel = session.getProbePanel();
			probePanel.initialize();
			ProbeCallTreeView callTreeView = (ProbeCallTreeView) probePanel.findView(CallTreeAction.class);
			if (callTreeView != null) {
				callTreeView.setBusy(true);
			}
			try {
				getFrontend().getMainPanel().getSidebar().selectItem((ViewItem) session);
			} finally {
				if (callTreeView != null) {
					callTreeView.setBusy(false);
				} else {
					callTreeView = (ProbeCallTreeView) probePanel.findView(CallTreeAction.class);
				}
			}
			if (callTreeView != null) {
				// The clicked node (last in the event's path) is a PayloadTreeNode, and its parent
				// is cast to a CallTreeNode; the frames from the root down to that parent identify
				// the call stack handed to the probe view.
				final List<InvocationNode> frames = getFrames((CallTreeNode) ((PayloadTreeNode) ((TreePath) event.getContext()).getLastPathComponent()).getParent());
				final ViewFilterPanel filterPanel = getFilterPanel();
				// Every current filter setting of this view goes along, so the probe tree is
				// filtered the same way before it switches to its call tree view.
				callTreeView.selectNode(frames,
						getFilterOptions(),
						getElementType(),
						getThreadStatus(),
						filterPanel.getFilterText(),
						filterPanel.getSelectedFilter(),
						expandAllAction.getSplitState(),
						getStackFrames(), getAnalysisBase());
				probePanel.switchToView(CallTreeAction.class);
			}
			// Only the first probe view set that holds the probe is used.
			break;
		}
	}

	protected AnalysisBase getAnalysisBase() {
	    return null;
    }

	protected ThreadStatus getThreadStatus() {
		return ThreadStatus.ALL;
	}

	protected void showCallSite(final CallSiteItem site, final TreePath path) {
		// Only records the path, so that the next captureState takes its frames instead of the
		// selection.
		pendingPath = path;
	}

	protected void showExecutionSite(final JumpToSiteAction site, final TreePath path) {
		// The own session is asked first, with uptime 0. If it has no records, every snapshot
		// window is asked with the current uptime, and only windows with records are offered.
		// Example: three snapshot windows, one of them with records; chooseWindowTarget returns it
		// without a dialog.
		List<InvocationRecord> records = findInvocations(site, getFrontend().getSessionController(), 0L);
		FrontendWindow targetWindow = null;
		if (records.size() == 0) {
		  final List<FrontendWindow> candidates = Lists.newArrayList();
		  final long uptime = getFrontend().getSessionController().getUptime();
		  final Map<FrontendWindow, List<InvocationRecord>> recordsByWindow = Maps.newHashMap();
		  for (final FrontendWindow window : FrontendApplication.getInstance().getSnapshotWindows()) {
		    final List<InvocationRecord> windowRecords = findInvocations(site, window.getSessionController(), uptime);
		    recordsByWindow.put(window, windowRecords);
		    if (windowRecords.size() > 0) {
		      candidates.add(window);
		    }
		  }
		  // No window has records, so a warning is shown and nothing is jumped to.
		  if (candidates.size() <= 0) {
		    FrontendUi.showMessage(this,
		        "Execution site not available",
		        "If the execution site is in a remote VM, open a snapshot of that VM or profile the remote VM.\n\n" +
		        "If the execution site has been recorded, ZendeNo will be able to jump to the execution site\n" +
		        "in that window",
		        JOptionPane.WARNING_MESSAGE);
		    return;
		  }
		  targetWindow = chooseWindowTarget(candidates);
		  // A null result means the dialog was cancelled.
		  if (targetWindow == null) {
			  return;
		  }
		  records = recordsByWindow.get(targetWindow);
		}
		// targetWindow stays null when the own session had records.
		jumpToInvocations(records, path, targetWindow);
	}

	private List<InvocationRecord> findInvocations(final JumpToSiteAction site, final SessionController controller, final long uptime) {
		// The profile settings come from the session settings' section for the view data's class,
		// which must be a ProfilingProvider. Their config id goes into the request.
		final ProfileSettings settings = ((ProfilingProvider) controller.getSession().getSettings().findSection(getViewData().getClass())).getProfileSettings();
		// The records are read straight from the value send returns.
		return controller.send(new SiteInvocationsRequest(getElementType(), site.getSite(), uptime, settings.getConfigId())).getRecords();
	}

	protected void jumpToInvocations(final List<InvocationRecord> records, final TreePath path, final FrontendWindow window) {
		pendingPath = path;
	}

	protected FrontendWindow chooseWindowTarget(final List<FrontendWindow> windows) {
	    // A single candidate is returned without a dialog. Callers pass only non-empty lists.
	    if (windows.size() == 1) {
	      return windows.get(0);
	    }

	    if (selectionDialog == null) {
	      selectionDialog = new SelectTargetWindowDialog(getWindow().getFrame());
	    }

	    selectionDialog.setItems(windows);
	    selectionDialog.setVisible(true);
	    // Returns null when the dialog was cancelled.
	    if (!selectionDialog.wasCancelled()) {
	      return selectionDialog.getSelectedItem();
	    }
		return null;
	}

	@Override
	protected boolean hasCustomRefresh() {
		return true;
	}

	protected void expandInitialNodes() {
		// Root nodes are expanded only once all data is available.
		if (isFullyLoaded()) {
			expandRootNodes();
		}
	}

	@Override
	public void refreshView() {
		// A view that is not fully loaded skips the base refresh and only shows the quick-search
		// result on the current tree, if it is searchable. It does nothing when there is no entry.
		if (isFullyLoaded()) {
			super.refreshView();
		} else {
			final ThreadTreeManager entry = treeHolder.getCurrentEntry();
			if (entry == null) {
				return;
			}
			final TreeComponent tree = entry.getTree();
			if (tree instanceof SearchableTree) {
				quickSearch.showResult(tree);
			}
		}
	}

	@Override
	public void onFocusGained() {
		// Allows searches to run again after onFocusLost cancelled them. The current tree is
		// assumed to be a SearchableTree.
		searchCancelled = false;
		final ThreadTreeManager entry = treeHolder.getCurrentEntry();
		if (entry != null) {
			((SearchableTree) entry.getTree()).setSearchActive(true);
		}
	}

	@Override
	public synchronized boolean search(final QuickSearchSnapshot input, final QuickSearchMode mode)
	{
		// Synchronized on the view. If a pass is already running, only the input is replaced.
		// Otherwise the daemon thread is created on first use, search waits until it is ready, and
		// then hands it the mode; the method always returns true.
		searchInput = input;
		if (!searching) {
			searching = true;
			quickSearch.start();
			if (searchThread == null) {
				searchThread = new QuickSearchThread();
				searchThread.start();
				searchThread.awaitReady();
			}
			searchThread.setSearchTarget(mode);
		}
		return true;
	}

	protected synchronized int measureNode(final CallTreeNode node, final int depth, final int threshold) {
		// Nodes without a class descriptor cannot be expanded remotely, and -1 stands for "no
		// request".
		if (node.getClassDescriptor() == null) {
			return -1;
		}

		// In batch mode the depth is forced to 0. The returned value is the id of the expansion
		// request.
		final ExpandNodeRequest request = new ExpandNodeRequest(getFrames(node), threshold, FrontendApplication.getInstance().isBatchMode() ? 0 : depth);
		return getFrontend().getSessionController().requestExpansion(request);
	}

	protected void expandForExport(final CommandContext format, final Properties properties) {
		// Backtraces are never expanded for CSV, and for other formats only when the property is
		// "true" (default false).
		if (format != CommandContext.CSV) {
			if (getBooleanProperty(properties, EXPAND_BACKTRACES_KEY, false)) {
				SwingStyles.runWithSecondaryLoop(new ExpandBacktracesTask(this));
			}
		}
	}

	public void resetStatistics() {
		// Clears the statistics held by the session controller.
		getFrontend().getSessionController().clearStatistics();
		SwingStyles.runOnEdt(new Runnable() {
			@Override
			public void run() {
			}
		});
	}


	protected void expandRootNodes() {
		// Requests a remote expansion with depth 0 and threshold 0 for every top-level node of the
		// current tree; each child must be a CallTreeNode.
		final ThreadTreeManager entry = getTreeHolder().getCurrentEntry();
		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) entry.getTree().getModel().getRoot();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			entry.requestExpand((CallTreeNode) root.getChildAt(i), 0, 0, false);
		}
	}

	@Override
	protected void addCliOptions(final List<CliOption> list) {
		super.addCliOptions(list);
		// The session option is always listed. The view mode option and the tree-map filter
		// options are added only when the view supports view modes.
		list.add(SESSION_OPTION);
		if (supportsViewMode()) {
		      list.add(VIEW_MODE_OPTION);
			  addFilterCliOptions(list, "tree map", "", " Only relevant if \"viewmode\" is set to \""
			          + DisplayMode.TREE.getKey() + "\".");
		}
	}

	private void showSearchResult() {
		// Expects searchPath to be non-null and a current entry to exist. The expansion is wrapped
		// in setAdjusting calls, like the class's other programmatic expansions. Then the path is
		// selected and scrolled to, and nodeChanged repaints the matched node with its highlight.
		final ThreadTreeManager entry = treeHolder.getCurrentEntry();
		final JTree tree = entry.getTree();
		((ThreadTreeCellRenderer) tree.getCellRenderer()).setHighlight(quickSearch.getSearchText(), searchPath);
		treeHolder.setAdjusting(true);
		tree.makeVisible(searchPath);
		treeHolder.setAdjusting(false);
		tree.setSelectionPath(searchPath);
		tree.scrollPathToVisible(searchPath);
		entry.getModel().nodeChanged((TreeNode) searchPath.getLastPathComponent());
	}

	@Override
	public void onFocusLost() {
		// Cancels any running search walk. It also clears the highlight, repaints the last matched
		// node so the highlight disappears, and forgets the search path even when there is no
		// entry.
		searchCancelled = true;
		final ThreadTreeManager entry = treeHolder.getCurrentEntry();
		if (entry != null) {
			final JTree tree = entry.getTree();

			((ThreadTreeCellRenderer) tree.getCellRenderer()).clearHighlight();
			if (searchPath != null) {
				entry.getModel().nodeChanged((TreeNode) searchPath.getLastPathComponent());
			}
			searchPath = null;
			((SearchableTree) tree).setSearchActive(false);
		} else {
			searchPath = null;
		}
	}

	protected boolean isQuickSearchActive() {
		return quickSearch.isActive();
	}

	@Override
	public void onShow() {
		super.onShow();
		treeHolder.updateView();
	}

	@Override
	public void reset() {
		// Clears the trees and the search and selection state. hotSpotAction exists only when
		// supportsSubTreeRemoval is true, because createActions builds it under the same
		// condition.
		super.reset();
		treeHolder.clear();
		searching = false;
		searchRow = -1;
		selectionHolder = null;
		expandAllAction.reset();
		if (supportsSubTreeRemoval()) {
			hotSpotAction.reset();
		}
		refreshColumnHeaders();
	}

	@Override
	public void onLoading() {
		// Shows a waiting message, starts from a fresh state and clears the navigation summary
		// until data arrives.
		super.onLoading();
		treeHolder.showMessage("expecting data, please wait ...", MainPanel.MESSAGE_WAITING);
		currentState = createState();
		summaryHolder.clear();
	}

	@Override
	public void onTerminated() {
		// The sort action is disabled because no further expansion requests can be answered.
		treeHolder.showMessage("No data was received because the profiled JVM has terminated", ThreadTreeCellRenderer.MESSAGE_TERMINATED);
		sortAction.setEnabled(false);
	}

	public void updateState() {
		// Refreshes the state's element type, and for filterable states also the filter stack
		// frames and the removed sub-trees from the settings.
		currentState.setElementType(getElementType());
		if (currentState instanceof FilterableTreeListener) {
			final FilterableTreeListener listener = (FilterableTreeListener) getState();
			listener.setFilterStackFrames(getStackFrames());
			listener.setRemovedSubTrees(getSettings().getRemoveSubTreeAction().getRemovedSubTrees());
		}
	}

	@Override
	public void onSettingsChanged() {
	    // The new view mode is recorded in the state before the base reacts to the settings
	    // change.
	    currentState.setViewMode(getViewModeSettings().getSelected());
	    super.onSettingsChanged();
	}

	protected TreeListener createState() {
	    return new TreeListener(this);
	}

	public TreeListener getState() {
	    return currentState;
	}

	protected NavigationControls getSummaryHolder() {
		return summaryHolder;
	}

	public void refreshSummary() {
		summaryHolder.clear();
	}

	protected void setPendingStackFrames(final List<InvocationNode> stackFrames) {
		pendingStackFrames = stackFrames;
	}

	public void setPendingState(final TreeListener state) {
	    this.pendingState = state;
	}

	public void onDataReceived(final ThreadSelection selection) {
		// The first data that arrives loads the full state from the view's current settings.
		if (currentState.getThreadSelection() == null) {
			loadState(selection);
		}

		currentState.setThreadSelection(selection);

		// Remembers the current entry as the selection holder when none is set and the selection
		// matches the state's.
		if (selectionHolder == null &&
				selection.matches(currentState.getThreadSelection())) {
			selectionHolder = treeHolder.getCurrentEntry();
		}

	    treeHolder.update(selection);

		// The hidden-node controls are updated on the event thread.
		FrontendUi.runOnEventThread(new Runnable() {
			@Override
			public void run() {
			    updateHiddenNodesControls();
			}
		});
	}

	protected void loadState(final ThreadSelection selection) {
		// Copies the thread selection, element type and view mode into the state, and for a
		// FilterableTreeListener also the stack frames and removed sub-trees.
		currentState.setThreadSelection(selection);
		currentState.setElementType(getElementType());
		currentState.setViewMode(getViewMode());
		if (currentState instanceof FilterableTreeListener) {
			final FilterableTreeListener listener = (FilterableTreeListener) getState();
			listener.setFilterStackFrames(getStackFrames());
			listener.setRemovedSubTrees(getSettings().getRemoveSubTreeAction().getRemovedSubTrees());
		}
	}

	protected void onProfileLoaded(final ThreadSelection selection) {
		onDataReceived(selection);
	}

	protected final void applyStateLater(final TreeListener state) {
		// Runs applyState inside runSilently on the calling thread, so restoring is true for its
		// whole duration.
		runSilently(new Runnable() {
			@Override
			public void run() {
		    	applyState(state);
			}
		});
	}

	protected void runSilently(final Runnable runnable) {
		// The finally block resets the flag even when the runnable throws. A nested call resets it
		// to false when it finishes, before the outer call has ended.
		restoring = true;
		try {
			runnable.run();
		} finally {
			restoring = false;
		}
	}

	protected void applyState(final TreeListener state) {
		// The view keeps a copy of the state. Going through onProfileLoaded feeds the stored
		// thread selection back through onDataReceived.
		currentState = state.copy();
		onProfileLoaded(state.getThreadSelection());
		selectionHolder = null;
		setElementType(state.getElementType());
		getViewModeSettings().setSelected(state.getViewMode());
		// Only views with selection tracking restore navigation. The stack frames and the state
		// wait for the next applyTree. For a filterable state, the current entry is cast to
		// SubTreeNavigator, and sub-tree mode is on exactly when the state has filter stack
		// frames.
		if (usesSelectionTracking()) {
			setPendingStackFrames(state.getStackFrames());
			setPendingState(state);
			if (state instanceof FilterableTreeListener) {
				final FilterableTreeListener filterableState = (FilterableTreeListener) state;
				final List stackFrames = filterableState.getFilterStackFrames();
				final SubTreeNavigator navigator = (SubTreeNavigator) getTreeHolder().getCurrentEntry();
				navigator.setSubTreeMode(stackFrames != null);
				navigator.getModel().setStackFrames(stackFrames);
				getSettings().getRemoveSubTreeAction().setRemovedSubTrees(filterableState.getRemovedSubTrees());
			}
		}
	}

	/**
	 * Whether the view is a hot spot view: its top-level nodes are hot spots and their children
	 * the cumulated backtraces (help texts and export names tell so).
	 */
	public boolean isHotSpotView() {
		return false;
	}

	public boolean isRestoring() {
		return restoring;
	}

	/** Set while a subclass restores the view's export state, so that its changes trigger no reload. */
	public void setRestoring(final boolean restoring) {
		this.restoring = restoring;
	}

	private void updateHiddenNodesControls() {
		// Only extended views have the hide action and filter button, so the check comes first.
		// The button is shown only while the current entry has at least one hidden element.
		if (isExtended()) {
			final ThreadTreeManager entry = treeHolder.getCurrentEntry();
			final boolean hasHidden = entry != null && entry.getHiddenElements().size() > 0;
			hideNodesAction.setEnabled(hasHidden);
			filterButton.setVisible(hasHidden);
		}
	}

	/**
	 * The tree's selection changed: the sort action and the other actions on the selected nodes
	 * (those of the popup menu) work on the tree and follow its selection.
	 */
	public void updateSortAction(final boolean enabled, final JTree tree) {
		// dataAction and hotSpotAction exist only for some views, which is why null entries are
		// skipped.
		for (final DetailAction action : new DetailAction[] {expandAction, collapseAction, showHiddenAction, expandAllAction,
				dataAction, hotSpotAction}) {
			if (action != null) {
				action.setTree(tree);
			}
		}
		exportAction.updateSelection(tree);
		sortAction.setTree(tree);
		// The sort action needs an enabled selection, a live connection and a split action that is
		// not active.
		sortAction.setEnabled(enabled
		    && getFrontend().getSessionController().isConnected()
		    && !expandAllAction.isActive());
	}

	@Override
	public synchronized void onMessage(final ProfilerMessage message) {
		final ProfilingData data = message.getData();
		if (treeHolder.getCurrentEntry() != null &&
				(data instanceof ExpandResponse)) {
			if (data.getRequestId() == searchRow) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						searchThread.onRowUpdated((ExpandResponse) data);
					}
				});
			} else {
				FrontendUi.runOnEventThread(new Runnable() {
					@Override
					public void run() {
					    treeHolder.getCurrentEntry().onResponse((ExpandResponse) data);
					}
				});
			}
		} else if (!(data instanceof ExpandResponse)) {
			// the view's other messages (the answers it asked for) go on to the names it takes them
			// under (handleMessage is the view's, which takes none)
			messageReceived(message);
		}
	}

	public void setKeepSelection(final boolean keep) {
		keepSelection = keep;
	}

	public synchronized void setFrames(final InvocationFilter frames) {
		// The one-shot keepSelection flag becomes skipRestore, and pending stack frames are used
		// if any are set.
		setFramesAndRefresh(frames, keepSelection, null);
	}

	public synchronized void setFramesWithStack(final InvocationFilter frames, final List<InvocationNode> stackFrames) {
		// Restores selection and navigates to the given stack frames.
		setFramesAndRefresh(frames, false, stackFrames);
	}

	public synchronized void setFramesAndRefresh(final InvocationFilter frames, final boolean skipRestore, final List<InvocationNode> stackFrames) {
		// Clears the one-shot flag and stops quick search. The model is built now and applied on
		// the event thread. The entry's frames are set last.
		keepSelection = false;
		if (isQuickSearchActive()) {
			quickSearch.stop();
		}
		final ThreadTreeManager entry = treeHolder.getCurrentEntry();
		applyFrames(entry, frames, skipRestore, stackFrames);
		entry.setFrames(frames);
	}

	@Override
	public synchronized void handleJvmExit() {
		// Re-applies the current model so the tree reflects the terminated JVM, with paths
		// restored; the tree must be a TreeTableView.
		final ThreadTreeManager entry = treeHolder.getCurrentEntry();
		final CallTreeModel model = (CallTreeModel) ((TreeTableView) entry.getTree()).getModel();
		refreshing = true;
		applyTree(entry, model, false, null);
		refreshing = false;
	}

	protected void onTreeRefreshed() {
	}

	public InvocationFilter getCurrentFrames() {
		// While a state waits to be applied, its frames answer instead of the live selection.
		if (pendingState != null) {
			return pendingState.getFrames();
		}
		return computeSelectedFrames();
	}

	public InvocationFilter computeSelectedFrames() {
		// In tree-map mode, the filter comes from the selected tree-map node alone. Otherwise
		// every selected path, plus pendingSelectionPath, is merged into one filter tree under an
		// empty root, and null means nothing is selected. Example: the paths a→b→c and a→b→d yield
		// root→a→b with the two children c and d.
		final ThreadTreeManager entry = getActiveTreeHolder();
		if (entry == null) {
			return null;
		}

		if (entry.getModel().isTreeMap()) {
			final ViewNode selectedNode = entry.getTreeMapView().getSelectedNode();
			if (selectedNode == null) {
				return null;
			}
			return ((CallTreeNode) selectedNode).getTreeData().createFilter();
		}

		final List<TreePath> list = TreeUtil.getSelectedPaths(entry.getTree());
		if (pendingSelectionPath != null) {
			list.add(pendingSelectionPath);
		}
		if (list.size() == 0) {
			return null;
		}

		final InvocationFilter frames = new InvocationFilter(new ProfileTreeData(null));
		for (final TreePath path : list) {
			addFrames(frames, path);
		}
		return frames;
	}

	protected ThreadTreeManager getActiveTreeHolder() {
		return selectionHolder != null ? selectionHolder : treeHolder.getCurrentEntry();
	}

	@Override
	public void onNodeAction(final DefaultMutableTreeNode node) {
		// Only connected call nodes are expanded remotely, using the tree model's expand depth and
		// threshold. A connected call node in a view without detail nodes gets no action at all;
		// other nodes get the base behaviour.
		if (canExpandRemotely(node)) {
			if (hasDetailNodes()) {
			  final CallTreeNode callTreeNode = (CallTreeNode) node;
			  final TreeDataModel treeModel = getTreeModel();
			  treeHolder.getCurrentEntry().requestExpand(callTreeNode, treeModel.getExpandDepth(), treeModel.getExpandThreshold(), true);
			}
		} else {
		    super.onNodeAction(node);
		}
	}

	protected boolean canExpandRemotely(final DefaultMutableTreeNode node) {
		return (node instanceof CallTreeNode) && getFrontend().getSessionController().isConnected();
	}

	@Override
	protected TreeDataBase createTreeModel()
	{
		return TreeDataModel.create(this);
	}

	/** A new, empty model for the view's call tree; views with their own model override this. */
	protected CallTreeModel createCallTreeModel() {
		return new CallTreeModel(this);
	}

	protected TreeDataModel getTreeModel() {
	    return ((TreeDataModel) super.getTreeModelBase());
	}

	@Override
	public void expandToDepth(final DefaultMutableTreeNode node, final int maxDepth, final int level) {
		// Recursive expansion with threshold 0, so any child with a positive share qualifies.
		expandNode(node, maxDepth, 0, level);
	}

	/**
	 * Expands the node, then recurses into call-node children while the incremented level stays
	 * below maxDepth. Example: threshold 20 gives 0.02; a parent value of 1000 expands a child of
	 * 25 (0.025) but not a child of 20 (0.02). With level 0 and maxDepth 2, the node and its
	 * qualifying children are expanded, but not the grandchildren.
	 */
	public void expandNode(final DefaultMutableTreeNode node, final int maxDepth, final int threshold, int level) {
		final TreePath path = new TreePath(node.getPath());
		treeHolder.setAdjusting(true);
		treeHolder.getCurrentEntry().getTree().expandPath(path);
		if (++level < maxDepth) {
			final int childCount = node.getChildCount();
			// threshold is given in per mille of the parent's total
			final double minShare = threshold / 1000.0;
			for (int i = 0; i < childCount; ++i) {
				final DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				// Math.max with 1 avoids a division by zero when the parent's value is 0.
				if (child instanceof CallTreeNode && node instanceof CallTreeNode && (1.0 * ((CallTreeNode) child).getValue() / Math.max(((CallTreeNode) node).getValue(), 1L) > minShare)) {
					expandNode(child, maxDepth, threshold, level);
				}
			}
		}
		treeHolder.setAdjusting(false);
	}

	public TreeHolderPanel getTreeHolder() {
		return treeHolder;
	}

	public static List<InvocationNode> getFrames(final CallTreeNode node) {
		// Skips the root (index 0) and stops at the first node without method info or id, so a
		// root-only path gives an empty list.
		final TreeNode[] path = node.getPath();
		final List<InvocationNode> list = new ArrayList<InvocationNode>(path.length - 1);
		collectFrames(path, list);
		return list;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean supportsFilter() {
		return true;
	}

	@Override
	public boolean isFullyLoaded() {
		return isDataAvailable();
	}

	@Override
	public DefaultTableColumnModel createColumnModel(final TreeTableView treeTable) {
		// Adds the average column only for a tree table whose view has an extra column and uses
		// the header renderer; the value column always comes last. Example: the base columns 0 and
		// 1 are followed by average 2 and value 3, or by value 2 alone. Without the header
		// renderer there is only base column 0, so the value column is 1; these are the indexes
		// NodeComparator assumes.
		final DefaultTableColumnModel model = createBaseColumnModel(treeTable);
		int columnCount = model.getColumnCount();

		if (treeTable != null &&
				hasExtraColumn()  &&
				usesHeaderRenderer()) {
			final TableColumn column = new TableColumn(columnCount++);
			column.setHeaderValue(getAverageHeader());
			column.setPreferredWidth(85);
			column.setMinWidth(50);
			// The summary renderer is built with the totals of the table's CallTreeModel.
			column.setCellRenderer(new SummaryCellRenderer(((CallTreeModel) treeTable.getModel()).getTotals()));
			model.addColumn(column);
	    }

		final TableColumn column = valueColumn = new TableColumn(columnCount++);
		column.setHeaderValue(getValueHeader());
		column.setPreferredWidth(85);
		column.setMinWidth(50);
        // With the header renderer the value column draws nothing itself. Otherwise it shows
        // right-aligned counts, and the column support is set to COUNT.
        if (usesHeaderRenderer()) {
            column.setCellRenderer(new EmptyCellRenderer());
        } else if (treeTable != null) {
			configureColumn(treeTable, column);
			treeTable.getColumnSupport().setMode(MetricType.COUNT);
	    }
		model.addColumn(column);

		return model;
    }

	/**
	 * The tree column (0) and, where the header renderer draws the rows' values, the column of the
	 * nodes' values (1); createColumnModel adds the view's columns after them.
	 */
	protected DefaultTableColumnModel createBaseColumnModel(final TreeTableView treeTable) {
		final DefaultTableColumnModel model = new DefaultTableColumnModel();
		final TableColumn treeColumn = new TableColumn(0);
		treeColumn.setHeaderValue(getViewName());
		model.addColumn(treeColumn);
		// A second base column (index 1), headed with the time label, exists only when
		// showsValueColumn is true.
		if (showsValueColumn()) {
			final TableColumn column = new TableColumn(1);
			column.setHeaderValue(getTimeLabel());
			column.setPreferredWidth(85);
			column.setMinWidth(50);
			model.addColumn(column);
		}
		return model;
	}

	/** The value column of a table without the header renderer shows the counts, right-aligned. */
	protected void configureColumn(final TreeTableView treeTable, final TableColumn column) {
		final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		column.setCellRenderer(renderer);
	}

	@Override
	protected JTree getTree() {
		final ThreadTreeManager entry = treeHolder.getCurrentEntry();
		if (entry != null) {
			return entry.getTree();
		}
		return null;
	}

	public SelectionHandler getCurrentView() {
		// While the view is built its models ask for the view mode before the tree holder exists.
		final ThreadTreeManager entry = treeHolder == null ? null : treeHolder.getCurrentEntry();
		if (entry != null) {
			return entry.getTreeMapView();
		}
		return null;
	}

	/** The state of the view's updates; they are suspended while the window's views are paused. */
	public interface UpdateState {
		boolean isSuspended();
	}

	public UpdateState getUpdateState() {
		// The lambda reads the paused state afresh at each call, not once.
		return () -> getFrontend().getSessionController().isPaused();
	}

	protected boolean hasExtraColumn() {
		return false;
	}

	/** Whether the node is shown expanded by the view's kind of tree; no node is by default. */
	public boolean isExpandedNode(final CallTreeNode node) {
		return false;
	}

	/** Whether a node's payloads are put in one group node per payload type (else they replace the node's children). */
	public boolean applyTypedGroups() {
		return true;
	}

	/** The call tree settings the nodes show (the primary data where it is a {@link CallNodeSettings}), else null. */
	public CallNodeSettings getDisplayOptions() {
		final ViewData<?> data = getPrimaryData();
		return data instanceof CallNodeSettings ? (CallNodeSettings) data : null;
	}

	/** Whether the nodes get percentage bars; the settings' size bar option decides for each view. */
	public boolean isPercentageBarEnabled() {
		return true;
	}

	/**
	 * Whether the nodes' values are measured times rather than counts: true for the CPU views; the
	 * probe views answer for their probe.
	 */
	public boolean isTimedProbe() {
		return true;
	}

	/** Whether the rows have a value column after the tree's (column 1): where the header renderer draws the columns. */
	public boolean showsValueColumn() {
		return usesHeaderRenderer();
	}

	@Override
	public abstract ElementType getElementType();

	public abstract void setElementType(ElementType type);

	public abstract ViewData<?> getPrimaryData();

	/**
	 * Also used by applyModel to create the synthetic self-value children of tree-map nodes.
	 */
	public abstract CallTreeNode createNode(ProfileTreeData data, CallTreeModel model);

	protected abstract String getValueHeader();

	protected abstract boolean isDataAvailable();

	protected abstract boolean isExtended();

	protected abstract MetricType getSortMode();

	public abstract CallTreeHost getSettings();

	protected abstract ThreadSelection getFilterOptions();

	protected boolean supportsSubTreeRemoval() {
		// Sub-tree removal is tied to the summary column; createActions, addLayoutEntries and
		// reset all test this.
		return usesSummaryColumn();
	}

	public RemoveSubTreeAction getHotSpotAction() {
		return hotSpotAction;
	}

	public RestoreSubTreesAction getMergeAction() {
		return mergeAction;
	}

	protected void onRefresh() {
	}

	protected String getAverageHeader() {
		return "Average";
	}

	/** The label of the node times; the value header unless the view says otherwise. */
	protected String getTimeLabel() {
		return getValueHeader();
	}

	/**
	 * The number of nodes below a node within the given limits, as far as the view can count
	 * them; -1 where it cannot.
	 */
	protected synchronized int countNodes(final CallTreeNode node, final int low, final int high) {
		return -1;
	}

	/** Whether the view can show data (the analyses ask their context). */
	public boolean isAvailable() {
		return true;
	}

	/** Whether the view's nodes can be collapsed into their callers; only some analyses can. */
	public boolean isCollapsible() {
		return false;
	}

	/** Whether the collapse option is enabled for the view. */
	public boolean isCollapsibleEnabled() {
		return isCollapsible();
	}

	protected QuickSearchController getQuickSearch() {
		return quickSearch;
	}

	protected boolean isSortable() {
		return true;
	}

	@Override
	protected String getHotSpotTitle() {
		return "Hot spot";
	}

	protected NodeComparator createComparator() {
		return null;
	}

	protected boolean isAggregated() {
		return false;
	}

	protected float getThreshold() {
		return 0.0f;
	}

	@Override
	protected void createActions() {
		// mergeAction is created before hotSpotAction because it is passed to the latter's
		// constructor. The extended-only and sub-tree-only actions stay null otherwise, and the
		// menu and toolbar methods check the same conditions.
		super.createActions();
		sortAction = new ShowCallGraphAction(this);
		expandAction = new AddTriggerAction(this);
		collapseAction = new AddExceptionalMethodAction(this);
		showHiddenAction = new SplitMethodScriptAction(this);
		expandAllAction = new MergeSplitAction(this, getSessionOptions());
		exportAction = new AddFilterFromSelectionAction(this);
		if (isExtended()) {
		      dataAction = new HideSelectedAction(this);
		      hideNodesAction = new ShowHiddenAction(this);
		}
		if (supportsSubTreeRemoval()) {
		      mergeAction = new RestoreSubTreesAction(this);
		      hotSpotAction = new RemoveSubTreeAction(this, mergeAction);
		}
		detailAction = new DetailActions(this);
		filterAction = new FilterActions(this);
		sourceAction = new SourceActions(this);
		copyAction = new CopyActions(this);
	}

	private ProfileSettings getSessionOptions() {
		// Null when the view data is not a ProfilingProvider.
		if (getViewData() instanceof ProfilingProvider) {
			return ((ProfilingProvider) getViewData()).getProfileSettings();
		}
		return null;
	}

	@Override
	protected void addLayoutEntries(final MenuBuilder builder)
	{
		// The entries are added in order: the sort action only with a toolbar, the split action
		// only when splitting is supported, and the back and forward actions only with selection
		// tracking. The final separator goes one row further, before the base's entries.
		if (hasToolbar()) {
			builder.addAction(sortAction, MenuBuilder.NEXT_ROW);
		}
		builder.addAction(expandAction, MenuBuilder.NEXT_ROW);
		builder.addAction(collapseAction, MenuBuilder.NEXT_ROW);
		builder.addAction(showHiddenAction, MenuBuilder.NEXT_ROW);
		if (supportsSplitting()) {
			builder.addAction(expandAllAction, MenuBuilder.NEXT_ROW);
		}

		if (usesSelectionTracking()) {
			builder.addSeparator(MenuBuilder.NEXT_ROW);
			builder.addAction(summaryHolder.getBackAction(), MenuBuilder.NEXT_ROW);
			builder.addAction(summaryHolder.getForwardAction(), MenuBuilder.NEXT_ROW);
		}
		builder.addSeparator(MenuBuilder.NEXT_ROW);
		if (isExtended()) {
			builder.addAction(dataAction, MenuBuilder.NEXT_ROW);
			builder.addAction(hideNodesAction, MenuBuilder.NEXT_ROW);
		}

		if (supportsSubTreeRemoval()) {
			builder.addAction(hotSpotAction, MenuBuilder.NEXT_ROW);
			builder.addAction(mergeAction, MenuBuilder.NEXT_ROW);
		}
		builder.addAction(exportAction.getAction(), MenuBuilder.NEXT_ROW);

		builder.addSeparator(MenuBuilder.NEXT_ROW+1);
		super.addLayoutEntries(builder);
	}

	public boolean hasToolbar() {
		return false;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		// Creates the tree holder, comparator and quick-search controller; layoutComponents adds
		// treeHolder to the panel, so it depends on this having run.
		treeHolder = createTreeHolder();
		sortComparator = createComparator();
		quickSearch = new QuickSearchController(this);
	}

	@Override
	protected void layoutComponents() {
		super.layoutComponents();
		final JPanel panel = getPanel();
		panel.setLayout(new BorderLayout());
		panel.add(treeHolder, BorderLayout.CENTER);
	}

	protected void applyModel(final CallTreeModel model) {
		// In tree-map mode, nodes that cannot be drawn are pruned, and nodes with a large self
		// value get a synthetic self child. In the other modes the model inherits the root model's
		// settings.
		if (getViewMode() == DisplayMode.TREE_MAP) {
			// tree maps drop empty nodes and give nodes with a noticeable own value a separate child for it
		    final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		    // Depth-first here means postorder (children before parents). Removals are only
		    // collected and done after the walk, since changing the tree while an enumeration is
		    // in progress makes its result undefined.
		    final Enumeration enumeration = root.depthFirstEnumeration();
		    final Set<DefaultMutableTreeNode> removedNodes = new HashSet<DefaultMutableTreeNode>();
		    final Set<CallTreeNode> splitNodes = new HashSet<CallTreeNode>();
		    while (enumeration.hasMoreElements()) {
		      final DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumeration.nextElement();
		      if (child == root) {
		    	  continue;
		      }
		      if (child instanceof CallTreeNode) {
		        final CallTreeNode callTreeNode = (CallTreeNode) child;
		        final ProfileTreeData data = callTreeNode.getTreeData();
		        // Nodes without usable data, the placeholder EMPTY_DATA or data with id 0, cannot be
		        // drawn as tree-map cells and are removed.
		        if ((data == null) ||
		            (data == InvocationFilter.EMPTY_DATA) ||
		            (data.getId() == 0)) {
		          removedNodes.add(child);
		        } else {
		          // A node is split when its self value exceeds 5% of its value. Example: value
		          // 1000 with self value 60 is split (60 > 50); a self value of exactly 50 is not.
		          if (!callTreeNode.isLeaf() &&
		              !removedNodes.contains(child) &&
		              callTreeNode.getSelfValue() > 0.05*callTreeNode.getValue()) {
		            splitNodes.add(callTreeNode);
		          }
		        }
		      } else {
		        // Non-call nodes are removed. Payload nodes are kept only when the view does not
		        // support tree maps.
		        if (!supportsTreeMap() &&
		            (child instanceof PayloadTreeNode)) {
		          continue;
		        }
		        removedNodes.add(child);
		      }
		    }

		    for (final DefaultMutableTreeNode removedNode : removedNodes) {
		    	final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) removedNode.getParent();
		    	if (parent != null) {
		    		parent.remove(removedNode);
		    	} else {
		    		System.out.println("no parent for " + removedNode);
		    	}
		    }

		    for (final CallTreeNode splitNode : splitNodes) {
		    	// The synthetic child is a clone of the node's data carrying the self value,
		    	// inserted first.
		    	final ProfileTreeData selfData = splitNode.getTreeData().cloneNode();
		    	selfData.setValue(splitNode.getSelfValue());
		    	final CallTreeNode selfNode = createNode(selfData, model);
		    	selfNode.setSynthetic(true);
		    	splitNode.insert(selfNode, 0);
		    }
		} else {
		    final CallTreeModel rootModel = getRootModel();
		    model.inheritSettings(rootModel);
		    // Sub-tree mode is left when the model has stack frames but the root model's
		    // statistics belong to a different element type.
		    if (model.getStackFrames() != null &&
		        rootModel.getStatistics() != getElementType()) {
		    	((SubTreeNavigator) getTreeHolder().getCurrentEntry()).setSubTreeMode(false);
		    }
		}
	}

	protected List<InvocationNode> getStackFrames() {
		// Null without a current entry or root model.
		if (getTreeHolder().getCurrentEntry() != null) {
			final CallTreeModel rootModel = getRootModel();
			if (rootModel != null) {
				return rootModel.getStackFrames();
			}
		}
		return null;
	}

	protected CallTreeModel getRootModel() {
		return this.getTreeHolder().getCurrentEntry().getModel();
	}

	protected boolean supportsSplitting() {
		return false;
	}

    protected TreeHolderPanel createTreeHolder() {
		return new TreeHolderPanel(this);
    }

    /** The root tab of the view's tree; views with a tab of their own override this. */
    protected CallTreeRootTab createBacktraceHandler() {
		return new CallTreeRootTab(this);
    }

    @Override
	protected NodeFactoryBase createNodeFactory() {
        return new NodeFactory(this);
    }

    protected TreeHelper getHelper() {
    	return helper;
    }

    // Declared again in this package, so the call tree's popup menu and fetch completion reach them.
    @Override
    protected boolean hasHotSpot() {
    	return super.hasHotSpot();
    }

    @Override
    protected boolean usesSummaryColumn() {
    	return super.usesSummaryColumn();
    }

    @Override
    protected void refreshSelection() {
    	super.refreshSelection();
    }

    /** The helper that selects nodes of other models in the view's tree ({@link #getHelper()}). */
    protected TreeHelper getSelectionHelper() {
    	return helper;
    }

    protected void decorateModel(CallTreeModel model, ThreadTreeRequest builder) {
    }

	protected synchronized void applyFrames(final ThreadTreeManager entry, final InvocationFilter frames, final boolean skipRestore, final List<InvocationNode> stackFrames) {
		// The model is built on the calling thread, under the view lock, and applied on the event
		// thread. Explicit stack frames win over pending ones, and the pending ones are cleared in
		// either case.
		final CallTreeModel model = buildModel(frames, entry);
		FrontendUi.runOnEventThread(new Runnable() {
			@Override
			public void run() {
				refreshing = true;
				applyTree(entry, model, skipRestore, stackFrames != null ? stackFrames : pendingStackFrames);
				updateStatus();
				pendingStackFrames = null;
				refreshing = false;
			}
		});
	}

	protected void refreshColumnHeaders() {
		// Only entries whose tree is a TreeTableView get their columns updated.
		for (final ThreadTreeManager entry : getTreeHolder().getEntries()) {
			final TreeComponent component = entry.getTree();
			if (component instanceof TreeTableView) {
				updateColumns((TreeTableView) component);
			}
		}
	}

	protected void updateColumns(final TreeTableView treeTable) {
	  // Without primary data nothing changes. With the header renderer, the tree renderer must be
	  // a RendererProvider, and its summary renderer, if any, gets the same payload.
	  final ViewData<?> viewData = getPrimaryData();
	  if (viewData == null) {
	    return;
	  }
	  final ViewDataPayload payload = (ViewDataPayload) viewData.getPayload();
	  treeTable.setPayload(payload);
	  if (usesHeaderRenderer()) {
	    final SummaryCellRenderer renderer = ((RendererProvider) treeTable.getTreeRenderer()).getSummaryRenderer();
	    if (renderer != null) {
	      renderer.setPayload(payload);
	    }
	  }
	}

	private static void collectFrames(final Object[] path, final List<InvocationNode> list) {
		// Starts at 1 to skip the root. The walk breaks at the first node with no method info or
		// no id, so the frames never skip a gap.
		for (int i = 1; i < path.length; ++i) {
			final CallTreeNode node = (CallTreeNode) path[i];
			final MethodInfo methodInfo = node.getMethodInfo();
			final short nodeType = node.getNodeType();
			if (methodInfo == null || methodInfo.getId() == null) {
				break;
			}
			list.add(new InvocationNode(methodInfo.getId(), nodeType));
		}
	}

	private CallTreeModel buildModel(final InvocationFilter frames, final ThreadTreeManager entry) {
		// A null filter gives an empty model and a null builder for decorateModel. Otherwise
		// expandFilter may widen the filter, and the request visitor fills the model using the
		// entry's hidden elements, aggregation flag and threshold.
		selectedTree = frames;
		final CallTreeModel model = treeHolder.createModel();
		ThreadTreeRequest builder = null;
		if (frames != null) {
			final InvocationFilter expanded = expandFilter(frames);
			builder = new ThreadTreeRequest(this, model, null, true, isAggregated(), getThreshold(), entry.getHiddenElements());
			expanded.accept(builder);
		}

		this.decorateModel(model, builder);
		return model;
	}

	protected InvocationFilter expandFilter(final InvocationFilter frames) {
	    return frames;
    }

	/** The tree below the root was fetched (ReloadTask): the current tree shows it. */
	void onData(final Object root) {
		// The root argument is not used; the current entry reloads and the status updates.
		onDataReceivedUpdate();
	}

	protected void onDataReceivedUpdate() {
	    getTreeHolder().getCurrentEntry().reload();
	    updateStatus();
	}

	private void applyTree(final ThreadTreeManager entry, final CallTreeModel model, final boolean skipRestore, final List<InvocationNode> stackFrames) {
		if (valueColumn != null) {
			// The header is re-read on every apply.
			valueColumn.setHeaderValue(getValueHeader());
		}

		applyModel(model);

		// When the selection came from another entry, that entry's tree is the previous tree, but
		// only its single selection (previousSelection) is carried over, not its selected and
		// collapsed path lists.
		boolean otherEntry = selectionHolder != null && selectionHolder != entry;
		final TreeComponent previousTree = selectionHolder != null ? selectionHolder.getTree() : entry.getTree();
		selectionHolder = null;

		List<TreePath> selectedPaths = null;
		List<TreePath> collapsedPaths = null;
		TreePath[] previousSelection = null;
		// A pending state's paths take precedence and the state is consumed here;
		// previousSelection then stays null.
		if (pendingState != null) {
			selectedPaths = pendingState.getSelectedPaths();
			collapsedPaths = pendingState.getCollapsedPaths();
			pendingState = null;
		} else {
			if (!otherEntry) {
				selectedPaths = TreeUtil.getSelectedPaths(previousTree);
				collapsedPaths = TreeUtil.getCollapsedPaths(previousTree);
			}
			// The old selection, moved to a neighbour when the selected node has just been hidden.
			previousSelection = this.getExpandedPaths(previousTree);
		}

		// sortRoot moves the top-level nodes out of model into a new model, so from here on only
		// sortedModel is used.
		final CallTreeModel sortedModel = sortRoot(model);
		entry.setModel(sortedModel);

		final JTree tree = entry.getTree();
		if (!skipRestore) {
			if (collapsedPaths != null) {
				final Iterator<TreePath> iterator = collapsedPaths.iterator();
				while (iterator.hasNext()) {
					// Collapsed paths with at most two components (the root or a top-level node)
					// are not restored.
					if (iterator.next().getPathCount() <= 2) {
						iterator.remove();
					}
				}
			}

			// Nodes reached again after restoring are marked as restored.
			TreeUtil.restorePaths(tree, collapsedPaths, helper, new TreeUtil.PathCallback() {
				@Override
				public void onPathRestored(final TreePath path) {
					if (path.getPathCount() > 1 && path.getLastPathComponent() instanceof CallTreeNode) {
						((CallTreeNode) path.getLastPathComponent()).setRestored(true);
					}
				}
			});
			treeHolder.setAdjusting(true);
			TreeUtil.restorePathList(tree, selectedPaths, helper);
			treeHolder.setAdjusting(false);

			// A search path survives only if it maps to a path of the same depth. Example: a
			// depth-5 match that maps only to depth 3 is dropped, and quick search is reset.
			if (searchPath != null) {
				final TreePath mappedPath = TreeUtil.mapPath(tree, searchPath, helper);
				if (mappedPath != null && searchPath.getPathCount() == mappedPath.getPathCount()) {
					searchPath = mappedPath;
					showSearchResult();
				} else {
					searchPath = null;
					quickSearch.reset();
				}
			} else if (stackFrames == null) {
				TreeUtil.restorePathArray(tree, previousSelection, helper);
			}
		}

		// pendingSelectionPath takes precedence over stack-frame navigation and is always cleared,
		// even if remapping throws.
		if (pendingSelectionPath != null) {
			try {
				pendingSelectionPath = helper.remapPath(pendingSelectionPath, sortedModel);
				if (pendingSelectionPath != null) {
					tree.setSelectionPath(pendingSelectionPath);
				}
			} finally {
				pendingSelectionPath = null;
			}
		} else if (stackFrames != null) {
			// shouldRestore decides whether the stack frames must match exactly.
			expandPaths(stackFrames, shouldRestore());
		}

		final PendingState pending = summaryHolder.getPendingState();
		if (pending != null) {
			final TreeListener state = pending.getState();
			// A pending navigation state is captured only once; the applied flag guards against
			// repeats.
			if (!state.isApplied()) {
			    applySummary(state);
				state.setApplied(true);
			}
		}
		entry.setValid(true);
		entry.refresh();
		treeHolder.updateView();
	    updateHiddenNodesControls();

	    // In tree-map mode the selected node is remapped into the new model. If it maps to the
	    // root, the selection is cleared; focus goes to the remapped node, or to the root when
	    // nothing was selected.
	    if (getViewMode() == DisplayMode.TREE_MAP) {
	    	final TreeMapPanel treeMap = entry.getTreeMapView();
	    	ViewNode focusNode;
	        final ViewNode selectedNode = treeMap.getSelectedNode();
	        if (selectedNode != null) {
	        	focusNode = (ViewNode) helper.remapPath(new TreePath(selectedNode.getPath()), sortedModel).getLastPathComponent();
	        	if (focusNode == sortedModel.getRoot()) {
	        		treeMap.clearSelectedNode();
	        	} else {
	        		treeMap.setSelectedNode(focusNode);
	        	}
	        } else {
	        	focusNode = (ViewNode) sortedModel.getRoot();
	        }
	        treeMap.setFocusNode(focusNode);
	        treeMap.repaint();
	    }

	    onTreeRefreshed();
	    // After-load actions run last, so they see the finished tree.
	    runAfterLoadActions();
	}

	/** What runs once the next tree the view receives is shown. */
	public TreeLoader getTreeLoader() {
		return new TreeLoader() {
			@Override
			public void runAfterLoad(final Runnable action) {
				afterLoadActions.add(action);
			}
		};
	}

	private void runAfterLoadActions() {
		// The list is copied and cleared before running, so actions queued through getTreeLoader
		// during the run wait for the next load.
		final List<Runnable> actions = new ArrayList<Runnable>(afterLoadActions);
		afterLoadActions.clear();
		for (final Runnable action : actions) {
			action.run();
		}
	}

	protected boolean shouldRestore() {
	    return true;
	}

	protected void applySummary(TreeListener state) {
	    captureState(state);
	}

	protected void captureState(TreeListener state) {
		final ThreadTreeManager entry = treeHolder.getCurrentEntry();
		if (entry != null) {
			final TreeComponent tree = entry.getTree();
			// A pending call or execution site path replaces the selection once, and is then
			// cleared.
			final List<ProfileTreeData> frames = pendingPath != null ? framesOfPath(pendingPath) : getSelectedPathFrames();
			pendingPath = null;
			state.capture(frames, computeSelectedFrames(),
					TreeUtil.getSelectedPaths(tree),
					TreeUtil.getCollapsedPaths(tree));
		}
	}

	private TreePath[] getExpandedPaths(final JTree tree) {
		// Only a single selection below the root, on a call node, can be moved. If its data
		// matches a hidden key, it moves to the next sibling, else the previous sibling, else the
		// parent when that parent is not the root. Returns the tree's selection array, or null
		// when nothing is selected.
		final TreePath[] selectedPaths = tree.getSelectionPaths();
		if (selectedPaths != null &&
		    selectedPaths.length == 1 &&
		    selectedPaths[0].getPathCount() > 1) {
			final DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) selectedPaths[0].getLastPathComponent();
			if (lastPathComponent instanceof CallTreeNode) {
				final ProfileTreeData data = ((CallTreeNode) lastPathComponent).getTreeData();
				for (final HiddenElementKey hiddenKey : treeHolder.getCurrentEntry().getHiddenElements()) {
					if (hiddenKey.matches(data)) {
					    // the selected node is hidden now, so select a neighbour instead
					    DefaultMutableTreeNode nextSibling = lastPathComponent.getNextSibling();
					    if (nextSibling == null) {
					    	nextSibling = lastPathComponent.getPreviousSibling();
					    }
					    if (nextSibling == null && lastPathComponent.getParent().getParent() != null) {
					    	nextSibling = (DefaultMutableTreeNode) lastPathComponent.getParent();
					    }
					    if (nextSibling != null) {
					    	selectedPaths[0] = new TreePath(nextSibling.getPath());
					    }
					}
				}
			}
		}
		return selectedPaths;
	}

	public void expandAll(JTree tree) {
		treeHolder.setAdjusting(true);
		// Postorder visits children before parents; expandPath also expands every ancestor of each
		// path.
		final Enumeration enumeration = ((DefaultMutableTreeNode) tree.getModel().getRoot())
				.postorderEnumeration();
		while (enumeration.hasMoreElements()) {
			final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) enumeration
					.nextElement();
			tree.expandPath(new TreePath(treeNode.getPath()));
		}
		treeHolder.setAdjusting(false);
	}

	private CallTreeModel sortRoot(final CallTreeModel model) {
		// Only the top-level nodes are sorted, each after prepareSort. They move into a fresh
		// model that copies the old model's other data, which leaves the old root empty.
		if (sortComparator == null) {
			return model;
		}

		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		final ArrayList<CallTreeNode> list = new ArrayList<CallTreeNode>(root.getChildCount());
		for (int i = 0; i < root.getChildCount(); ++i) {
			final CallTreeNode child = (CallTreeNode) root.getChildAt(i);
			child.prepareSort();
			list.add(child);
		}
		Collections.sort(list, sortComparator);
		root.removeAllChildren();
		final CallTreeModel sortedModel = treeHolder.createModel();
		sortedModel.copyFrom(model);
		final DefaultMutableTreeNode sortedRoot = (DefaultMutableTreeNode) sortedModel.getRoot();
		for (final CallTreeNode child : list) {
			sortedRoot.add(child);
		}
		return sortedModel;
	}

	private void addFrames(final InvocationFilter frames, final TreePath path) {
		// Walks below the root, reusing an existing child filter with the same method id and node
		// type, otherwise adding a new child from the node's data. It stops at the first non-call
		// node or node without method info.
		InvocationFilter current = frames;
		final int pathCount = path.getPathCount();
		for (int i = 1; i < pathCount; ++i) {
			final Object pathComponent = path.getPathComponent(i);
			if (!(pathComponent instanceof CallTreeNode)) {
				break;
			}
			final CallTreeNode node = (CallTreeNode) pathComponent;
			final MethodInfo methodInfo = node.getMethodInfo();
			if (methodInfo == null) {
				break;
			}

			final Long methodId = methodInfo.getId();
			final short nodeType = node.getNodeType();
			final Iterator iterator = current.children();
			boolean found = false;
			while (iterator.hasNext()) {
			    final InvocationFilter child = (InvocationFilter) iterator.next();
			    final ProfileTreeData data = child.getData();
			    if (data.getId().equals(methodId) &&
			        data.getNodeType() == nodeType) {
			        found = true;
			        current = child;
			        break;
			    }
			}
			if (!found) {
			    final InvocationFilter child = new InvocationFilter(node.getTreeData());
			    current.addChild(child);
			    current = child;
			}
		}
	}

	public void expandSingleChild(final CallTreeNode node) {
		// Only when the node has exactly one child is that child expanded.
		if (node.getChildCount() == 1) {
			final TreePath path = new TreePath(((DefaultMutableTreeNode) node.getFirstChild()).getPath());
			treeHolder.getCurrentEntry().getTree().expandPath(path);
		}
	}

	public boolean isMarked(final CallTreeNode node) {
	    return false;
	}

	protected void expandPaths(final List<InvocationNode> stackFrames, final boolean exact) {
	    // Every node reached by following all frames is expanded, and the first one is also
	    // selected and scrolled to. When nothing matches, a popup says so. Example: frames [a, b]
	    // with a under the root having children b and c give one match, the b under a.
	    if (stackFrames.isEmpty()) {
	        return;
	    }

	    final ThreadTreeManager entry = treeHolder.getCurrentEntry();
	    final CallTreeNode root = (CallTreeNode) entry.getModel().getRoot();
	    final List<CallTreeNode> matches = new ArrayList<CallTreeNode>();
	    expandMatching(root, stackFrames, matches, exact);
	    if (matches.size() > 0) {
	        final JTree tree = entry.getTree();
	        treeHolder.setAdjusting(true);
	        int firstMatch = 1;
	        for (final CallTreeNode match : matches) {
	            final TreePath path = new TreePath(match.getPath());
	            tree.expandPath(path);
	            if (firstMatch != 0) {
	                tree.scrollPathToVisible(path);
	                tree.setSelectionPath(path);
	                firstMatch = 0;
	            }
	        }
	        treeHolder.setAdjusting(false);
	    } else {
	        showPathNotFound();
	    }
	}

	protected void showPathNotFound() {
	    PopupMessage.show(getPathNotFoundMessage(), getTreeHolder().getCurrentEntry().getTree());
	}

	protected String getPathNotFoundMessage() {
	    return "<html>The selected path could not be found in the call tree.";
	}

	private void expandMatching(final CallTreeNode node, final List<InvocationNode> stackFrames, final List<CallTreeNode> matches, final boolean exact) {
	    // Each frame can match several children, so several branches may yield matches; only nodes
	    // at the full frame depth are collected.
	    if (stackFrames.isEmpty()) {
	    	return;
	    }

	    final List<CallTreeNode> nodes = node.findChildren(stackFrames.get(0), exact);
	    if (stackFrames.size() == 1) {
	        matches.addAll(nodes);
	    } else {
	        for (final CallTreeNode child : nodes) {
	            expandMatching(child, stackFrames.subList(1, stackFrames.size()), matches, exact);
	        }
	    }
	}

	protected List<ProfileTreeData> getSelectedPathFrames() {
	    final ThreadTreeManager entry = getActiveTreeHolder();
	    if (entry != null) {
	        return framesOfPath(entry.getTree().getSelectionPath());
	    }
	    return null;
	}

	protected List<ProfileTreeData> framesOfPath(final TreePath treePath) {
	    // Collects the data of call nodes below the root up to the first non-call node. A
	    // root-only path gives an empty list, and a null path gives null.
	    if (treePath != null) {
	        final Object[] path = treePath.getPath();
	        final List<ProfileTreeData> list = new ArrayList<ProfileTreeData>();
	        for (int i = 1; i < path.length; ++i) {
	            final Object component = path[i];
	            if (!(component instanceof CallTreeNode)) {
	                break;
	            }
	            final CallTreeNode node = (CallTreeNode) component;
	            list.add(node.getTreeData());
	        }
	        return list;
	    }
	    return null;
	}

	/**
	 * Only keys not hidden already are offered. The user must confirm before they are added and
	 * the view refreshes. Only paths ending in call-tree nodes are hidden, and containsNode
	 * guarantees that at least one does.
	 */
	public void hideNodes(final TreePath[] paths) {
	    if (!containsNode(paths)) {
	        return;
	    }

	    final List<HiddenElementKey> hidden = getTreeHolder().getCurrentEntry().getHiddenElements();
	    final List<HiddenElementKey> newKeys = new ArrayList<HiddenElementKey>();
	    for (final TreePath path : paths) {
	        final Object lastPathComponent = path.getLastPathComponent();
	        if (!(lastPathComponent instanceof CallTreeNode)) {
	            continue;
	        }
	        final HiddenElementKey key = new HiddenElementKey((CallTreeNode) lastPathComponent);
	        // Keys already hidden are skipped; if all of them are, no dialog is shown.
	        if (!hidden.contains(key)) {
	            newKeys.add(key);
	        }
	    }
	    // The wording counts the paths, not the new keys. Example: three paths with one already
	    // hidden still say "nodes" and add two keys.
	    final String noun = paths.length > 1 ? "nodes" : "node";
	    if (newKeys.size() > 0) {
	        final DialogOption choice = FrontendUi.askEnum(
	            this,
	            "Confirm hiding " + noun,
	            "Really hide the selected " + noun + "?\n\n" +
	                "The " + noun + " will only be hidden for the current view parameters.\n\n" +
	                "You can show hidden " + noun + "s again by choosing \"View->Show Hidden\" from the main menu.",
	            DialogOption.YES, DialogOption.NO,
	            JOptionPane.QUESTION_MESSAGE,
	            MessageId.HIDE_NODE);
	        // After YES the keys join the entry's list, the view refreshes, and the hidden-node
	        // controls update.
	        if (choice == DialogOption.YES) {
	            hidden.addAll(newKeys);
	            onRefresh();
	            updateHiddenNodesControls();
	        }
	    }
	}

	private boolean containsNode(final TreePath[] paths) {
	    for (final TreePath path : paths) {
	        if (path.getLastPathComponent() instanceof CallTreeNode) {
	            return true;
	        }
	    }
	    return false;
	}

	public void showHiddenNodes() {
	    // The dialog is created once. Elements the user selects there are removed from the hidden
	    // list so they show again; cancelling changes nothing.
	    if (hiddenNodesDialog == null) {
	        hiddenNodesDialog = new HiddenElementsDialog(getWindow().getFrame(), this);
	    }
	    final ThreadTreeManager entry = getTreeHolder().getCurrentEntry();
	    hiddenNodesDialog.setElements(entry.getHiddenElements());
	    hiddenNodesDialog.setVisible(true);
	    if (hiddenNodesDialog.wasCancelled()) {
	        return;
	    }

	    entry.getHiddenElements().removeAll(hiddenNodesDialog.getSelectedElements());
	    onRefresh();
	}

	protected ElementIdentityKey createHiddenNodesDialog() {
	    return new ElementIdentityKey(getElementType());
	}

	public boolean isExpandable(final DefaultMutableTreeNode node) {
	    // Only non-root call nodes with a self-recorded value qualify.
	    return (node.getParent() != null) && ((node instanceof CallTreeNode))
	        && (((CallTreeNode) node).isSelfRecorded());
	}

	public boolean isFilteredNode(final DefaultMutableTreeNode node) {
	    // Only non-root call nodes whose class descriptor is marked as filtered.
	    if ((node.getParent() != null) && (node instanceof CallTreeNode)) {
	    	final ClassDescriptor descriptor = ((CallTreeNode) node).getClassDescriptor();
	    	if ((descriptor != null) && (descriptor.isFiltered())) {
	    		return true;
	    	}
	    	return false;
	    }
	    return false;
	}

	@Override
	protected void addToolbarEntries(final MenuBuilder builder) {
		super.addToolbarEntries(builder);
		// The button starts hidden; updateHiddenNodesControls shows it once hidden elements exist.
		if (isExtended()) {
		      filterButton = hideNodesAction.createButton(true);
		      filterButton.setVisible(false);
		      builder.addComponent(filterButton, MenuBuilder.TRAILING);
		}
		if (usesSelectionTracking()) {
			builder.addAction(summaryHolder.getBackAction(), MenuBuilder.LEADING);
			builder.addAction(summaryHolder.getForwardAction(), MenuBuilder.LEADING);
			builder.addSeparator(MenuBuilder.LEADING);
		}
		if (hasToolbar()) {
			builder.addAction(sortAction, MenuBuilder.LEADING);
		}
	}

	protected boolean usesSelectionTracking() {
		return false;
	}

	@Override
	protected int getDialogWidth()
	{
		return 380;
	}

	@Override
	protected int getDialogHeight()
	{
		return 200;
	}

	@Override
	protected boolean isFilterEnabled()
	{
		return super.isFilterEnabled() && getViewMode() != DisplayMode.TREE_MAP;
	}

    public SelectionHandler getTreeNodeFilter(final JTree tree) {
        return new SelectionHandler(this, tree);
    }

    @Override
    protected boolean supportsSorting() {
        return getViewMode() != DisplayMode.TREE_MAP;
    }

	@Override
	protected void addSummaryItems(final List<InfoRow> list) {
		super.addSummaryItems(list);
		if (supportsViewMode()) {
			list.add(new InfoRow("View mode", getViewMode().toString()));
		}
	}

	@Override
	public boolean restoreState(final Properties properties,
			final CommandContext format)
	{
		if (!super.restoreState(properties, format)) {
			return false;
		}
		if (supportsViewMode()) {
			return restoreFilterState(properties, format, "") &&
					getViewModeSettings().parse(properties.getProperty(VIEW_MODE_KEY));
		}
		return true;
	}

	protected int getRowLimit(final boolean unlimited) {
		// Tree maps use 20. Interactive use without the unlimited flag gives 0. Batch mode or the
		// unlimited flag gives 10000.
		if (getViewMode() == DisplayMode.TREE_MAP) {
			return 20;
		}
		if (!unlimited && !FrontendApplication.getInstance().isBatchMode()) {
			return 0;
		}
		return 10000;
	}

	public JPanel wrapPanel(final JPanel panel) {
		return panel;
	}

	@Override
	public void onTreeRequested() {
		// Remembers the tree map's displayed node, so the next applyTree selects it in tree mode,
		// then switches the mode to TREE.
		pendingSelectionPath = new TreePath(getCurrentView().getDisplayedNode().getPath());
		getViewModeSettings().setSelected(DisplayMode.TREE);
	}

	/** A node whose children arrived from the agent, before they move under it; nothing to add by default. */
	public void decorateNode(final CallTreeNode node, final InvocationFilter frames) {
	}

	public void refreshTreeView() {
		final ThreadTreeManager entry = getTreeHolder().getCurrentEntry();
		if (entry != null) {
			entry.getTree().refreshRows();
		}
	}

	@Override
	public void onActivated() {
		super.onActivated();
		refreshTreeView();
	}

	protected ProbeData getProbeModel(final PayloadTreeNode node) {
		return null;
	}

	/** The label of an event value of a probe (its text where the probe is not known). */
	public String formatLabel(final String text, final Probe probe) {
		return probe != null ? EventTextKt.formatEventLabel(text, probe) : StyledLabelUtil.escape(text);
	}

	public String getDetailText(final PayloadTreeNode node) {
		final ProbeData probeData = getProbeModel(node);
		return probeData != null ? EventTextKt.buildPersistenceHint(probeData, false) : null;
	}

	public String getDetailLabel(final String text, final PayloadTreeNode node) {
		final ProbeData probeData = getProbeModel(node);
		return probeData != null ? EventTextKt.formatEventLabel(text, getFrontend().getSessionController().getProbeDescriptors().get(probeData.getProbeId())) : StyledLabelUtil.toHtml(text);
	}

	protected Icon getDetailIcon(final String text, final PayloadTreeNode node) {
		final ProbeData probeData = getProbeModel(node);
		return probeData != null ? EventTextKt.getPersistenceIcon(text, probeData, getFrontend().getSessionController().getProbeDescriptors().get(probeData.getProbeId())) : null;
	}

	@Override
	protected boolean supportsColumnSort() {
		return getViewMode() != DisplayMode.TREE_MAP;
	}

	public boolean isSelectable(final CallTreeNode node) {
		return false;
	}

	@Override
	public void onRefreshAll() {
		super.onRefreshAll();
		this.refreshTreeView();
	}

	public void setNodeId(final Long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onSessionEvent(final SessionEvent event) {
		super.onSessionEvent(event);
		// Reacts only to session events named by the primary data's key. The columns are
		// refreshed, and an entry with data is either rebuilt (onRefresh) or reloaded, depending
		// on the settings view.
		if (getPrimaryData() == null ||
				!event.getName().equals(getSessionKey())) {
			return;
		}
		final ThreadTreeManager entry = getTreeHolder().getCurrentEntry();
		if (entry == null) {
			return;
		}

		refreshColumnHeaders();
		if (entry.getData() != null) {
			if (shouldCollapse()) {
				onRefresh();
			} else {
				onDataReceivedUpdate();
			}
		}
		getTreeHolder().updateView();
	}

	protected boolean shouldCollapse() {
	    return getSettingsView().isRebuildOnChange();
	}

	protected String getSessionKey() {
	    return getPrimaryData().getKey();
	}

	public SettingsView getSettingsView() {
		return super.getSettingsPanel();
	}

	/** The thread selection of the view's selector changed; the thread tree panels reload through their own selector. */
	public void onDataChanged(final ThreadSelection selection) {
	}

	/** Refreshes the view where it is showing; a hidden view refreshes when it is shown. */
	public void refreshIfShowing() {
		if (isShowing()) {
			refresh();
		}
	}

	/** The layout of the view's window changed. */
	public void onLayoutChanged() {
		refreshIfShowing();
	}

	/** The label of the value the view measures. */
	protected String getMeasureLabel() {
		return getValueHeader();
	}

	/** The recording level the view's data was recorded at; 0 where the view does not depend on one. */
	public int getRecordingLevel() {
		return 0;
	}

	/** The view mode selector of the view's tool bar, null where the view has none. */
	protected ViewModeComboBox getViewModeSelector() {
		return null;
	}

	/** Whether the view's nodes can be expanded further (remotely). */
	protected boolean isExpandable() {
		return false;
	}

	/** Selects the node in the view's tree. */
	public void selectNode(final DefaultMutableTreeNode node) {
		getTree().setSelectionPath(new TreePath(node.getPath()));
	}

	/** Loads the view's data again. */
	public void reloadData() {
		onRefresh();
	}

	/** Whether the view shows its nodes in a compact form. */
	protected boolean usesCompactMode() {
		return false;
	}

	/** Hands the view's root path and removed sub-trees to its data source; views without either have nothing to hand on. */
	public void applyFilters() {
	}

	/** The detail of a node. */
	public DetailProvider getNodeInfo(final DefaultMutableTreeNode node) {
		return getDetailProvider(node);
	}

	/** The options action of the view's footer, null where the view has none. */
	public DetailAction getOptionsPanel() {
		return null;
	}

	/** The summary of the view, null where the view has none. */
	protected SummaryPanel createSummary() {
		return null;
	}

	/** The request that the view sends for its data, as the view built it. */
	protected <R> R prepareRequest(R request) {
		return request;
	}

	/** Sets the trees' columns up again (after the view mode changed). */
	protected void rebuildColumns() {
		refreshColumnHeaders();
	}

	/** Drops the shown trees until the view's data is loaded again. */
	protected void resetTree() {
		getTreeHolder().clear();
	}

	/** Takes the thread selection, and with it the view's element type and mode, into the view's state. */
	protected void applyFilterOptions(final ThreadSelection selection) {
		loadState(selection);
	}

	/** Lays the tree's rows out again after what its nodes show changed. */
	protected void updateTree(final TreeComponent tree) {
		tree.refreshRows();
	}

	public boolean supportsTreeMap() {
		return true;
	}

	/** The base's name for {@link #supportsTreeMap()}: whether the view can be shown as a tree map. */
	@Override
	protected boolean supportsViewMode() {
		return supportsTreeMap();
	}

	public Icon getIconFor(final Object value) {
	    // Uses the description of the payload node's icon to pick the probe-specific icon; other
	    // values get no icon.
	    if (value instanceof PayloadTreeNode) {
	      final PayloadTreeNode node = (PayloadTreeNode) value;
	      final String description = node.getIcon().getDescription();
	      if (description != null) {
	        return getDetailIcon(description, node);
	      }
	    }
		return null;
	}

	public Icon getNodeIcon(final CallTreeNode node) {
		return null;
	}

	/** The renderer of the tree column of a tree table over the model: the nodes drawn by the tree renderer given. */
	public TreeTableCellRenderer createCellRenderer(final TreeTableModel model, final TreeCellRenderer delegate) {
		return new CallTreeCellRenderer(this, model, delegate);
	}

	protected FilterSet getFilterSetFromPanel() {
	    // Null at whichever step is missing: no settings or no view settings.
	    final CallTreeHost settings = getSettings();
	    if (settings != null) {
	    	final RemoveSubTreeAction subTreeAction = settings.getViewSettings();
	    	if (subTreeAction != null) {
	    		return subTreeAction.getFilterSet();
	    	}
	    }
	    return null;
	}

	@Override
	public boolean acceptsState(final SnapshotLoader.RecordedState state) {
		return false;
	}

	/** The trace event handler's name for {@link #acceptsState}. */
	@Override
	public boolean accepts(final SnapshotLoader.RecordedState state) {
		return acceptsState(state);
	}

	protected DetailProvider getDetailProvider(final DefaultMutableTreeNode node) {
	    // Detail exists only while connected, and only for call nodes with a self-recorded value;
	    // getDetailInfo gives null by default.
	    if (getFrontend().getSessionController().isConnected() &&
	        hasDetail(node)) {
	      return getDetailInfo((CallTreeNode) node);
	    }
	    return null;
	}

	private boolean hasDetail(final DefaultMutableTreeNode node) {
	    return (node instanceof CallTreeNode) && ((CallTreeNode) node).isSelfRecorded();
	}

	protected CallTreeNodeInfo getDetailInfo(final CallTreeNode node) {
	    return null;
	}

	public void collectNodes(final DefaultMutableTreeNode node, final Set<Object> set)
	{
	}

	public float getRowHeight(final CallTreeNode node) {
        // Zero once data is available, -1 before.
        if (isDataAvailable()) {
            return 0;
        }

        return -1f;
    }

	public String getFilterLabel(final boolean unprofiled) {
		if (unprofiled) {
			return "direct calls to methods of unprofiled classes";
		}
		return "filtered call stacks";
	}

	public boolean matchesCallFilter(final String s) {
		// False when the filter panel does not implement FilterMatcher.
		if (getFilterPanel() instanceof ViewFilterPanel.FilterMatcher) {
			return ((ViewFilterPanel.FilterMatcher) getFilterPanel()).matches(s);
		}
		return false;
	}

	public boolean isTreeActive() {
		return !isFullyLoaded();
	}

	public void clearFilterState() {
	    getSettings().getRemoveSubTreeAction().clear();
	}

	public boolean hasCallFilter() {
		// True only for non-empty filter text.
		final String s = getFilterPanel().getFilterText();
		return s != null && !s.isEmpty();
	}

	@Override
	protected TreeDataBase getTreeModelBase() {
	    return getTreeModel();
	}

	@Override
	public TreeMapPanel getTreeMapPanel() {
	    return getCurrentView();
	}

	@Override
	public SettingsView getSettingsPanel() {
	    return getSettingsView();
	}



	/**
	 * Orders top-level nodes for sortRoot. The column indexes mirror createColumnModel: with the
	 * header renderer and an extra column, average is 2 and count is 3; without the extra column,
	 * count is 2; without the header renderer, count is 1.
	 */
	public class NodeComparator
	    implements Comparator
	{

		public int compareNodes(final CallTreeNode first, final CallTreeNode second)
		{
		    int result = 0;
		    final int averageColumn;
		    final int countColumn;
			if (usesHeaderRenderer()) {
				if (hasExtraColumn()) {
				    averageColumn = 2;
				    countColumn = 3;
				} else {
				    averageColumn = -1;
				    countColumn = 2;
				}
		    } else {
		    	averageColumn = -1;
		        countColumn = 1;
		    }
			final int sortColumn = getSortColumn();
            // The count check comes first, so without the header renderer, where the count column
            // is 1, the default sort column 1 compares counts, not values.
            if (sortColumn == countColumn) {
				final int count = first.getTreeData().getCount();
				result = Integer.compare(second.getTreeData().getCount(), count);
		    } else if (sortColumn == 1) {
			    final long value = first.getTreeData().getValue();
			    result = Long.compare(second.getTreeData().getValue(), value);
		    } else if (sortColumn == averageColumn) {
		        final int firstCount = first.getTreeData().getCount();
			    final int secondCount = second.getTreeData().getCount();
			    final long firstValue = first.getTreeData().getValue();
			    final long secondValue = second.getTreeData().getValue();
			    // The average is integer division, or the raw value for a count of 0. Example:
			    // 1000 over 3 gives 333.
			    final long firstAverage = firstCount == 0 ? firstValue : firstValue/firstCount;
	        	final long secondAverage = secondCount == 0 ? secondValue : secondValue/secondCount;
			    result = Long.compare(secondAverage, firstAverage);
		    }
		    // Ties are broken by display name, ascending.
		    if (result == 0) {
		        result = first.getDisplayName().compareTo(second.getDisplayName());
		    }
	        // A descending order flips the whole result, tie-break included.
	        return result * (isDescending() ? -1 : 1);
		}

		public NodeComparator()
		{
		}

		/** The column the nodes are sorted by: the value column. */
		public int getSortColumn()
		{
			return 1;
		}

		/** Whether the order is turned round; compareNodes already puts the larger values first. */
		public boolean isDescending()
		{
			return false;
		}

        @Override
        public boolean equals(Object obj)
        {
            // Equal only to itself.
            return obj == this;
        }

		@Override
		public int compare(final Object obj1, final Object obj2)
		{
			// Both arguments must be CallTreeNodes; sortRoot passes only those.
			final CallTreeNode first = (CallTreeNode) obj1;
			final CallTreeNode second = (CallTreeNode) obj2;
			return compareNodes(first, second);
		}
	}

	/**
	 * There is one per view, created on the first search. It signals readiness once, then loops:
	 * it waits for a pending target, runs one pass and reports whether it matched. An interrupt
	 * while waiting ends the thread, while exceptions during a pass are printed and the loop goes
	 * on.
	 */
	private class QuickSearchThread
	extends Thread
	{
		/**
		 * target, ready and pending are guarded by the thread's own monitor.
		 */
		private QuickSearchMode target;
		private boolean ready = false;
		private boolean pending = false;

		public QuickSearchThread()
		{
			setDaemon(true);
			setName("Quicksearch daemon thread for " + AbstractCallTreeView.this.getName());
		}

		public synchronized void setSearchTarget(final QuickSearchMode mode) {
			target = mode;
			// pending keeps a target that arrives while a pass runs, so the next loop iteration
			// picks it up.
			pending = true;
			notify();
		}

		public synchronized void onRowUpdated(final ExpandResponse response) {
			// Runs on the event thread. Clearing searchRow sends later responses to the entry. The
			// notify wakes expandForSearch, whose wait has released this monitor.
			searchRow = -1;
			treeHolder.getCurrentEntry().onResponse(response);
			notify();
		}

		/**
		 * Pairs with the first notify in run, so that search does not hand over a target before
		 * the thread is waiting for it. Without this, an early notify would find no thread waiting
		 * for it.
		 */
		public synchronized void awaitReady() {
			// Returns at once when the thread is already waiting; an interrupted wait simply
			// returns.
			if (!ready) {
				try {
					wait();
				} catch (final InterruptedException e) {
				}
			}
		}

		@Override
		public void run() {
		    boolean found;
			do {
				synchronized (this) {
					// The first iteration releases awaitReady; later ones skip this.
					if (!ready) {
						ready = true;
						notify();
					}
					try {
						while (!pending) {
							wait();
						}
					} catch (final InterruptedException e) {
						return;
					}
					pending = false;
				}
				// searching stays true for the pass and is reset in finally, so the next search
				// call starts a new pass.
				searching = true;
				try {
					found = performSearch(target);
					quickSearch.setMatched(found);
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					searching = false;
				}
			} while (true);
		}

		private boolean performSearch(final QuickSearchMode mode) {
		    final ThreadTreeManager entry = treeHolder.getCurrentEntry();
		    final DefaultMutableTreeNode root = (DefaultMutableTreeNode) entry.getModel().getRoot();
		    // The walk starts at the last match, else at the selection (which then becomes
		    // searchPath), else at the root. NEXT and PREVIOUS step one node away first, so they
		    // never match the same node again.
		    final TreePath selectionPath = entry.getTree().getSelectionPath();
		    if (searchPath == null &&
		        selectionPath != null) {
		        searchPath = selectionPath;
		    }
		    DefaultMutableTreeNode node;
		    if (searchPath == null) {
		        node = root;
		    } else {
		        node = (DefaultMutableTreeNode) searchPath.getLastPathComponent();
		    }
		    if (mode == QuickSearchMode.QUICKSEARCH_NEXT) {
		        node = node.getNextNode();
		    } else if (mode == QuickSearchMode.QUICKSEARCH_PREVIOUS) {
		        node = node.getPreviousNode();
		    }
		    // A NORMAL search that started from a path and failed wraps around to the root. NEXT
		    // and PREVIOUS always report a match, so failing to find another node does not mark
		    // the input as unmatched.
		    return searchFrom(node, searchInput, entry, mode)
		        || mode == QuickSearchMode.QUICKSEARCH_NORMAL && searchPath != null
		            && searchFrom(root, searchInput, entry, mode)
		        || mode != QuickSearchMode.QUICKSEARCH_NORMAL;
		}

		private boolean searchFrom(DefaultMutableTreeNode node, final QuickSearchSnapshot input, final ThreadTreeManager entry, final QuickSearchMode mode) {
		    // Remembered so the old match can be repainted without its highlight.
		    final TreePath previousPath = searchPath;
		    while (node != null && !searchCancelled) {
		        if (node instanceof CallTreeNode) {
		            final CallTreeNode callTreeNode = (CallTreeNode) node;
		            // If the parent's expansion was requested and answered, the walk goes on from
		            // the neighbour taken before the request, and a null neighbour ends it as not
		            // found. If no request was made, it simply steps past the placeholder.
		            if (callTreeNode.getTreeData() == InvocationFilter.EMPTY_DATA) {
		            	// placeholder for children that have not been fetched yet
		            	DefaultMutableTreeNode nextNode;
		                if (mode == QuickSearchMode.QUICKSEARCH_PREVIOUS) {
		                    nextNode = node.getNextNode();
		                } else {
		                    nextNode = node.getPreviousNode();
		                }
		                if (expandForSearch(entry, (CallTreeNode) callTreeNode.getParent())) {
		                    if (nextNode == null) {
		                    	System.err.println("null node");
		                        return false;
		                    }
		                    node = nextNode;
		                }
		            } else if (callTreeNode.getMethodInfo() != null &&
		                SearchMatcher.matches(callTreeNode.getDisplayName(), SEARCH_SPECIAL_CHARS, input)) {
		                // The match becomes searchPath and is highlighted on the event thread.
		                searchPath = new TreePath(callTreeNode.getPath());
		                highlightResult(entry, previousPath);
		                return true;
		            }
		        }
		        if (mode == QuickSearchMode.QUICKSEARCH_PREVIOUS) {
		            node = node.getPreviousNode();
		        } else {
		            node = node.getNextNode();
		        }
		    }
		    return false;
		}

		// waits until the requested expansion has arrived
		private synchronized boolean expandForSearch(final ThreadTreeManager entry, final CallTreeNode node) {
		    // Holds the view lock while requesting and storing the id, so onMessage cannot see the
		    // reply before searchRow is set. The expansion asks for depth 10 with threshold 0.
		    synchronized (AbstractCallTreeView.this) {
		        searchRow = entry.requestExpand(node, 10, 0, false);
		    }
		    // A positive id means a request was sent. The thread then waits until onRowUpdated
		    // notifies it, and an interrupt counts as arrival.
		    if (searchRow > 0) {
		        try {
		            wait();
		        } catch (InterruptedException e) {
		        }
		        return true;
		    }
		    return false;
		}

		private void highlightResult(final ThreadTreeManager entry, final TreePath previousPath)
		{
			// The renderer and the models are touched only on the event thread. The previous match
			// is repainted before the new one is shown.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					((ThreadTreeCellRenderer) entry.getTree().getCellRenderer()).setHighlight(quickSearch.getSearchText(), searchPath);
					if (previousPath != null) {
						entry.getModel().nodeChanged((TreeNode) previousPath.getLastPathComponent());
					}
					showSearchResult();
				}

			});
		}
	}
}
