/*
 * Shows the call tree recorded for one probe's payloads in a probe panel. loadData sends a
 * TreeRequest built from the shared data source, the footer filter and the probe name, and it
 * keeps the request id in pendingRequestId. onMessage hands a matching CallTreeResult to the event
 * thread, where handleCallTreeResult fills the tree. selectNode and loadCallTree let other views
 * jump to a path: they build an InvocationFilter chain, register applyCallTree to run after the
 * load, and may queue a pendingAction for after the next refresh. The call filter and thread
 * selection live in the panel owner's data source.
 */
package com.zendeno.frontend.views.probes.calltree;

import com.zendeno.agent.probe.Probe;
import com.zendeno.agent.probe.config.PayloadConfig;
import com.zendeno.agent.probe.config.ProbeConfig;
import com.zendeno.common.payload.data.PayloadData;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.core.session.Command;
import com.zendeno.core.protocol.data.CallTreeResult;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.protocol.requests.CallFilter;
import com.zendeno.core.comm.request.ExpandNodeRequest;
import com.zendeno.core.protocol.requests.SortOrder;
import com.zendeno.core.data.filter.SplitMergeState;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.ui.base.tree.TreeTableView;
import com.zendeno.core.protocol.requests.TreeRequest;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.common.MessageType;
import com.zendeno.frontend.ui.view.FilterChangeListener;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterScope;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.ScopedFilter;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.ui.view.filter.PayloadConfigFactory;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.views.common.FilterSearchList;
import com.zendeno.frontend.views.base.actions.RecordAction;
import com.zendeno.frontend.calltree.cumulated.AnalysisBase;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisAction;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisSpec;
import com.zendeno.frontend.calltree.cumulated.actions.ProbeCallTreeNode;
import com.zendeno.frontend.calltree.cumulated.actions.TypedAnalysisAction;
import com.zendeno.frontend.calltree.CallTreeBase;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.views.cpu.calltree2.SelectionSource;
import com.zendeno.frontend.calltree2.SubTreeNavigator;
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.calltree2.FilterableTreeListener;
import com.zendeno.frontend.calltree.actions.ResetRootAction;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.probe.ProbeView;
import com.zendeno.frontend.j.g.actions.HotSpotAction;
import com.zendeno.frontend.probes.hotspots.HotSpotsView;
import com.welneria.framework.gui.tooltip.TooltipBalloon;
import com.welneria.framework.gui.viewselector.ViewItem;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Properties;
import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class ProbeCallTreeView
		extends CallTreeBase
		implements FilterChangeListener,
		ProbeView
{
	public static final String VIEW_KEY = "zendeno.views.probes.callTree";

	/**
	 * The panel whose owner supplies the data source, toolbar and data model, and whose descriptor
	 * supplies the probe id, name and probe.
	 */
	private ProbePanel sessionView;

	// id of the outstanding call tree request, -1 if none is pending
	private int pendingRequestId = -1;

	// runs once after the next tree refresh
	private Runnable pendingAction;
	/**
	 * Taken from the last accepted result; only used to lengthen the path-not-found message.
	 */
	private boolean payloadConsolidated;
	/**
	 * While true, activation skips its own refresh; set from outside through setBusy.
	 */
	private boolean busy;

	public ProbeCallTreeView(ProbePanel sessionView)
	{
		super(sessionView.getSettings());

		this.sessionView = sessionView;
		setViewTitle("Probe Call Tree");

		SessionController sessionController = getSession().getSessionController();
		// Without these registrations no CallTreeResult reaches onMessage, so the tree would never
		// fill.
		sessionController.addMessageListener(CallTreeResult.class, this);
		sessionController.addStateListener((TraceAware) this);
	}

	@Override
	public boolean hasToolbar()
	{
		return false;
	}

	@Override
	protected FilterSection getDataModel()
	{
		return sessionView.getOwner();
	}

	@Override
	public void onShown()
	{
		refreshTree(false);
	}

	@Override
	public void refreshView()
	{
		// If the panel holds a hot spots view, that view is refreshed instead of this tree;
		// otherwise this tree reloads.
		HotSpotsView hotSpotsView = (HotSpotsView) sessionView.findView(HotSpotAction.class);
		if (hotSpotsView != null)
			hotSpotsView.refreshView();
		else
			onShown();
	}

	private void refreshTree(boolean reset)
	{
		// The combo items are applied and any old message is cleared even when the method then
		// returns without loading.
		getFilterSearchList().applyComboItems();
		getTreePanel().clearMessage();

		// Nothing loads while disconnected or while the current state is anything other than
		// "enabled".
		if (!getSession().getSessionController().isConnected() || !getCurrentState().equals("enabled"))
			return;

		if (reset)
			reset();

		reload(false, false);
	}

	@Override
	protected SelectionSource getDataSource()
	{
		return sessionView.getOwner().getDataSource();
	}

	@Override
	public void setRecording(boolean recording)
	{
		// Starting a recording drops any sub-tree root so the whole tree shows again; stopping
		// changes nothing, and without a navigator nothing is reset.
		if (recording && getTreePanel().getNavigator() != null)
			setRoot((InvocationFilter) null);
	}

	@Override
	public void onData(ProbeData d)
	{
	}

	@Override
	public void onProfileLoaded(ProbeData d)
	{
	}

	@Override
	public FilterProvider getFilterProvider()
	{
		return this;
	}

	@Override
	public boolean restoreSettings(Properties p)
	{
		// Reports success without reading anything from p.
		return true;
	}

	@Override
	public void onSessionStarted()
	{
		super.onSessionStarted();

		getSession().getSessionController().requestThreadDescriptions();
	}

	@Override
	public void applyState(TraceStatusMessage.State status, boolean isSnapshot)
	{
	}

	@Override
	public CallTreeNode createNode(InvocationFilter.ProfileTreeData data, CallTreeModel model)
	{
		return new ProbeTreeNode(data, model);
	}

	@Override
	protected void loadData(boolean initial, InvocationFilter root, List<InvocationFilter.ProfileTreeData> toExpand)
	{
		// At most one tree request is outstanding. A new one is sent only after
		// handleCallTreeResult or onDeactivate sets the id back to -1, and toExpand is never used.
		if (isPaused() || isRefreshing() || pendingRequestId != -1)
			return;

		// Outside dev mode, thread descriptions are fetched again before every request.
		if (!FrontendApplication.getInstance().isDevMode())
			getSession().getSessionController().requestThreadDescriptions();

		String probeName = getProbeName();
		// Without a probe name no request is sent and pendingRequestId stays -1.
		if (probeName != null)
		{
			TreeRequest treeRequest = new TreeRequest(getDataSource().getCallFilter(),
					getFilterOptions().getThreadIds(),
					getThreadStatusSelector().getThreadStatus(),
					probeName,
					getElementType(),
					root,
					initial ? 10000 : 0)
					.withProbeConfig(createProbeConfig());
			// The id is kept so that handleCallTreeResult accepts only the reply to this request.
			pendingRequestId = getSession().getSessionController().sendRequest(prepareRequest(treeRequest));
		}
	}

	private ProbeConfig createProbeConfig()
	{
		ViewFilterPanel footer = getFilterSearchList();
		ScopedFilter filter = footer.getSelectedFilter();
		FilterScope scope = filter.getScope();

		// PAYLOAD scope yields a payload config from the footer, and CLASSES scope a MethodMatcher
		// over the filter text. Any other scope throws, which fails both loadData and
		// createCallTreeAnalysisContext.
		switch (scope)
		{
			case PAYLOAD:
				return createPayloadConfig();
			case CLASSES:
				return new MethodMatcher(footer.getFilterText(), filter);

			default:
				throw new IllegalStateException(footer.getName());
		}
	}

	private PayloadConfig createPayloadConfig()
	{
		return PayloadConfigFactory.create(getFilterSearchList());
	}

	@Override
	protected int getNodeCount(ExpandNodeRequest path)
	{
		// The node count comes from the controller's payload call tree expansion for the given
		// path.
		return getSession().getSessionController().expandPayloadCallTreeNode(path);
	}

	@Override
	protected ThreadSelection getFilterOptions()
	{
		return getDataSource().getThreadSelection();
	}

	@Override
	public void onViewChanged()
	{
		// Refreshes whichever view of the panel is active, not necessarily this one.
		sessionView.refreshActiveView();
	}

	@Override
	protected void reloadTree(boolean initial, boolean userAction)
	{
		// userAction is dropped; every reload goes through with false.
		reload(initial, false);
	}

	@Override
	protected RecordAction getPrimaryAction()
	{
		return null;
	}

	@Override
	public boolean isInvocationMode()
	{
		return false;
	}

	@Override
	public boolean isVisibleFor(String filterKey)
	{
		// Visible only for the key "probeCallTree", and only while the view is on screen.
		return filterKey.equals("probeCallTree") && isShowing();
	}

	@Override
	public ResetRootAction getResetAction()
	{
		return sessionView.getRefreshTask();
	}

	@Override
	public boolean isDataAvailable()
	{
		return false;
	}

	@Override
	protected Command getSessionOptions()
	{
		// The same command is handed to every PayloadTreeNode built in getDetailInfo.
		return Command.QUICK_INFO_PAYLOAD_CALLTREE_NODE;
	}

	/** The tree table of the shown tree, set up with the payload of the view's data. */
	private TreeTableView getNodeSelection()
	{
		return (TreeTableView) getTreeHolder().getCurrentEntry().getTree();
	}

	/** The aggregation level that an analysis of the tree is made for. */
	private ElementType getTreeOptions()
	{
		return getElementType();
	}

	@Override
	protected CallTreeNodeInfo getDetailInfo(CallTreeNode treeNode)
	{
		// Each call builds a new node from the current tree's payload, which is cast to
		// PayloadData, and from whether the probe is timed.
		return new PayloadTreeNode(treeNode, getSessionOptions(), (PayloadData) getNodeSelection().getPayload(), isTimedProbe());
	}

	@Override
	public String getViewKey()
	{
		return VIEW_KEY;
	}

	@Override
	public void onActivate()
	{
		// The tree is refreshed before the base activation, and listeners are bound only after it.
		beforeActivate();

		super.onActivate();

		afterActivate();
	}

	@Override
	public void onDeactivate()
	{
		super.onDeactivate();

		// Clearing the id keeps a reply that never arrives from blocking every later loadData.
		pendingRequestId = -1;
	}

	@Override
	protected void initControls()
	{
		super.initControls();

		// The probe id, boxed as an Integer, keys the footer filter.
		getFilterSearchList().setFilterKey(Integer.valueOf(getProbeId()));

		// Changes to the shared data source, such as its call filter, now reach this view.
		getDataSource().addChangeListener(this);
		// The thread status selector learns whether this probe records times.
		getThreadStatusSelector().setTimed(isTimedProbe());
	}

	@Override
	protected void layoutComponents()
	{
		super.layoutComponents();

		addFilterPanel();
	}

	@Override
	protected boolean shouldRestore()
	{
		return false;
	}

	@Override
	public String getExportName()
	{
		return "ProbeCallTree";
	}

	@Override
	protected ViewItem createToolBar()
	{
		return sessionView.getOwner();
	}

	@Override
	protected void addRecorderListener()
	{
		super.addRecorderListener();

		getFilterSearchList().addChangeListener(this);
	}

	/**
	 * Marks the view busy while the sidebar switches to it for a node selected elsewhere, which then
	 * loads the tree itself.
	 */
	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	/** An activation shows the current tree, unless the view is busy. */
	private void beforeActivate()
	{
		if (!busy)
			refreshTree(false);
	}

	/** After activation the view follows the session and its thread selection again. */
	private void afterActivate()
	{
		bindListeners();
	}

	/** The view filter of the probe call tree below the tree. */
	private void addFilterPanel()
	{
		getContentPanel().add(getFilterSearchList(), BorderLayout.SOUTH);
	}

	protected FilterSearchList createFilterSearchList()
	{
		return new FilterSearchList(getSession(), false, false);
	}

	protected FilterSearchList getFilterSearchList()
	{
		return (FilterSearchList) super.getFooter();
	}

	@Override
	public boolean supportsTreeMap()
	{
		return false;
	}

	/**
	 * A root of null shows the whole tree again: the sub-tree root of the navigator is dropped, as
	 * the reset root action does.
	 */
	private void setRoot(InvocationFilter root)
	{
		// Only null is handled; a non-null root returns with nothing changed. It undoes what
		// applyCallTree sets: the state's filters are cleared and the navigator root is switched
		// off. The navigator must exist and be a SubTreeNavigator.
		if (root != null)
			return;
		TreeListener listener = getState();
		if (listener instanceof FilterableTreeListener)
			((FilterableTreeListener) listener).setFilters(null);
		((SubTreeNavigator) getTreePanel().getNavigator()).setRootActive(false);
		updateState();
	}

	/** The view's call filter is its data source's, which the probe's hot spots share. */
	private void setCallFilter(CallFilter callFilter)
	{
		getDataSource().setCallFilter(callFilter);
	}

	private int getProbeId()
	{
		return getViewContext().getProbeId();
	}

	private String getProbeName()
	{
		return getViewContext().getProbeName();
	}

	private ProbeInfo getViewContext()
	{
		return sessionView.getDescriptor();
	}

	@Override
	public synchronized void onMessage(final ProfilerMessage message)
	{
		ProfilingData data = message.getData();

		// While the session config is inactive, every message is dropped, including those that
		// would go to the base class.
		if (getSession().getSessionConfig().isInactive())
			return;

		// Tree results are handled on the event thread; all other messages go to the base class.
		if (data instanceof CallTreeResult)
			FrontendUi.runOnEventThread(new Runnable()
			{
				@Override
				public void run()
				{
					handleCallTreeResult((CallTreeResult) data);
				}
			});
		else
			super.onMessage(message);
	}

	@Override
	protected void onTreeRefreshed()
	{
		super.onTreeRefreshed();

		if (pendingAction != null)
		{
			// invokeLater runs the action after the current refresh handling has finished, and the
			// field is cleared at once so the action runs only once.
			SwingUtilities.invokeLater(pendingAction);
			pendingAction = null;
		}
	}

	private void handleCallTreeResult(CallTreeResult data)
	{
		// A result whose event id is not the pending one, such as one arriving after onDeactivate,
		// is dropped.
		if (data.getEventId() != pendingRequestId)
			return;

		pendingRequestId = -1;
		payloadConsolidated = data.isConsolidated();

		// With payload recording off for this probe, an error message replaces the tree; in both
		// cases the controls are updated afterwards.
		if (!getSession().getPendingSession().isPayloadRecordingEnabled(getProbeId()))
			getTreePanel().showMessage("Please enable payload recording for this probe.", MessageType.ERROR);
		else
		{
			applyThreadSelection(getFilterOptions());
			setFrames(data.getTreeData());
		}
		updateControls();
	}

	@Override
	public ThreadStatus getThreadStatus()
	{
		// Always ALL; applyCallTree also forces the selector to ALL.
		return ThreadStatus.ALL;
	}

	@Override
	protected String getKeyPrefix()
	{
		return "nestedView";
	}

	public ProbeCallTreeNode createCallTreeAnalysisContext(DefaultMutableTreeNode rootNode, List<InvocationNode> path, AnalysisSpec root)
	{
		SelectionSource dataSource = getDataSource();
		ViewFilterPanel footer = getFilterSearchList();
		return new ProbeCallTreeNode(rootNode,
				root,
				sessionView.getDescriptor(),
				path,
				getTreeOptions(),
				dataSource.getThreadSelection().getThreadIds(),
				(ThreadStatus) dataSource.getThreadStatusSelector(getThreadStatus()).getSelectedItem(),
				dataSource.getOptions(),
				createToolBar(),
				getExpandAllAction().getMergeState(),
				this,
				createProbeConfig(),
				footer.getFilterText(),
				footer.getSelectedFilter());
	}

	@Override
	public AnalysisContext createAnalysisContext(DefaultMutableTreeNode rootNode, List path, AnalysisSpec root)
	{
		// The raw list is passed through unchecked as a list of InvocationNode.
		return createCallTreeAnalysisContext(rootNode, path, root);
	}

	@Override
	protected ViewFilterPanel getFooter()
	{
		return getFilterSearchList();
	}

	@Override
	protected ViewFilterPanel createFooter()
	{
		return createFilterSearchList();
	}

	/**
	 * Builds a single chain of filters, one node per path element carrying its id and kind. For
	 * example, the path [a, b] gives root, then a, then b, and the root is returned. An empty path
	 * gives only the root.
	 */
	private InvocationFilter buildTree(List<InvocationNode> path)
	{
		InvocationFilter root = new InvocationFilter();
		root.setData(new InvocationFilter.ProfileTreeData(root));

		InvocationFilter parentNode = root;
		for (InvocationNode pathElement : path)
		{
			InvocationFilter node = new InvocationFilter();

			InvocationFilter.ProfileTreeData data = new InvocationFilter.ProfileTreeData(node);
			data.setId(pathElement.getId());
			data.setKind(pathElement.getKind());

			node.setData(data);

			parentNode.addChild(node);

			parentNode = node;
		}

		return root;
	}

	public void selectNode(final List<InvocationNode> path,
	                       ThreadSelection threadSelection,
	                       CallFilter callFilters,
	                       ThreadStatus threadStatus,
	                       String filterText,
	                       ScopedFilter filterConfig,
	                       SortOrder sortOrder, List<InvocationNode> nestedPath, final AnalysisBase secondaryAnalysis)
	{
		// Coming from a secondary analysis, the frames to select come from the analysis node, and
		// a pendingAction reopens that analysis once the tree has refreshed. The nested path,
		// filter text and filter are then replaced by the analysis context's values.
		if (secondaryAnalysis != null)
		{
			final AnalysisContext context = secondaryAnalysis.getView();

			DefaultMutableTreeNode node = context.getNode();
			// Only call tree nodes carry frames, so any other node ends the jump with a message.
			if (!(node instanceof CallTreeNode))
			{
				FrontendUi.showMessage(this, "The selected path cannot be shown from this call tree analysis", null, 2);
				return;
			}
			setPendingStackFrames(getFrames((CallTreeNode) node));

			pendingAction = new Runnable()
			{
				@Override
				public void run()
				{
					AnalysisAction action = getLegendPanel().findAction(context.getSpec().getActionType());
					if (!(action instanceof TypedAnalysisAction))
					{
						FrontendUi.showMessage(ProbeCallTreeView.this,
								"The selected path cannot be shown in this call tree analysis",
								null, 2);
						return;
					}

					TypedAnalysisAction typedAnalysisAction = (TypedAnalysisAction) action;
					AnalysisBase callTreeAnalysis = typedAnalysisAction.getMenuContainer();
					// In snapshot mode, an analysis already open for this context is selected
					// again instead of running the action a second time.
					if (getSession().getSessionController().isSnapshotMode() &&
							callTreeAnalysis != null && context.equals(callTreeAnalysis.getParentView()))
						getSession().getMainFrame().getViewSelector().selectItem((ViewItem) callTreeAnalysis);
					else
						action.actionPerformed(new ActionEvent(this, 0, null));

					// The container is read again, because performing the action may have created
					// it.
					AnalysisBase callTree = typedAnalysisAction.getMenuContainer();
					if (callTree != null)
						callTree.showPath(path, secondaryAnalysis);
				}
			};
			nestedPath = context.getTreeNodes();
			filterText = context.getName();
			filterConfig = context.getQuery();
		}
		else
			setPendingStackFrames(path);
		// Keeps the selection during the reload, so the pending frames can be selected once the
		// tree arrives.
		setKeepSelection(true);

		// Without a navigator the thread selection is applied now; otherwise applyCallTree sets it
		// through the thread status selector after the load.
		if (getTreePanel().getNavigator() == null)
			applyThreadSelection(threadSelection);

		loadCallTree(path, threadSelection, callFilters, threadStatus, filterText, filterConfig, sortOrder, nestedPath);
	}

	private void loadCallTree(final List<InvocationNode> path,
	                          final ThreadSelection threadSelection,
	                          final CallFilter callFilters,
	                          final ThreadStatus threadStatus,
	                          final String filterText,
	                          final ScopedFilter filterConfig,
	                          final SortOrder sortOrder,
	                          final List<InvocationNode> root)
	{
		// The adjusting flag covers only registering the callback and building the tree. finally
		// resets it even if either step throws, and loadData runs after it is reset.
		setAdjusting(true);
		InvocationFilter tree;
		try
		{
			getTreeLoader().runAfterLoad(new Runnable()
			{
				@Override
				public void run()
				{
					applyCallTree(callFilters, threadSelection, threadStatus, filterText, filterConfig, sortOrder, root);
					getViewContext().getProbePanel().updateActions();
				}
			});

			tree = buildTree(path);
		}
		finally
		{
			setAdjusting(false);
		}
		// loadData still returns without sending if the view is paused, refreshing or waiting for
		// a reply.
		loadData(false, tree, null);
	}

	private void applyCallTree(CallFilter callFilters, ThreadSelection threadSelection, ThreadStatus threadStatus, String filterText, ScopedFilter filterConfig, SortOrder sortOrder, List<InvocationNode> root)
	{
		SubTreeNavigator navigator = (SubTreeNavigator) getTreePanel().getNavigator();
		// The root path goes to the view's state and the navigator shows it, as the set root action does.
		if (getState() instanceof FilterableTreeListener)
			((FilterableTreeListener) getState()).setFilters(root);
		navigator.setRootActive(true);

		// This writes into the data source shared with the panel owner.
		setCallFilter(callFilters);

		// A timed probe reached with a narrower thread status gets a balloon after the refresh,
		// explaining why its times differ. An action already queued by selectNode takes precedence
		// and suppresses the balloon.
		if (isTimedProbe() && threadStatus != ThreadStatus.ALL && pendingAction == null)
		{
			pendingAction = new Runnable()
			{
				@Override
				public void run()
				{
					TooltipBalloon.showText("<html>Times are different from the call tree view<br>" +
							"because <b>All thread states</b> are displayed", getThreadStatusSelector().getComponent());
				}
			};
		}
		getThreadStatusSelector().setThreadStatus(ThreadStatus.ALL);

		getThreadStatusSelector().setThreadSelection(threadSelection);

		ViewFilterPanel footer = getFilterSearchList();
		// Non-empty filter text switches the footer to class scope with the given filter. The text
		// is set even when it is null or empty.
		if (filterText != null && !filterText.isEmpty())
		{
			footer.setScope(FilterScope.CLASSES);
			footer.setFilter(filterConfig);
		}
		footer.setFilterText(filterText);

		// The sort order must be a SplitMergeState, or this cast throws.
		getExpandAllAction().setMergeState((SplitMergeState) sortOrder);
	}

	@Override
	protected void showPathNotFound()
	{
		super.showPathNotFound();

		// The queued action is dropped, so it cannot run against a tree that lacks the path.
		pendingAction = null;
	}

	@Override
	protected String getPathNotFoundMessage()
	{
		String msg = super.getPathNotFoundMessage();

		// The extra line is HTML, added only when the last accepted result was consolidated.
		if (payloadConsolidated)
			msg += "<br>It may be that the corresponding payload has been consolidated.";
		return msg;
	}

	@Override
	public void addSummaryItems(List<InfoRow> infoRows)
	{
		// The owner's rows come before the base class rows.
		sessionView.getOwner().addInfoRows(infoRows);
		super.addSummaryItems(infoRows);
	}

	@Override
	public String getDetailText(com.zendeno.frontend.calltree2.PayloadTreeNode detail)
	{
		return getViewContext().getTypeName(false);
	}

	@Override
	public String getDetailLabel(String textToShorten, com.zendeno.frontend.calltree2.PayloadTreeNode detail)
	{
		return getViewContext().getNodeLabel(textToShorten);
	}

	@Override
	protected Icon getDetailIcon(String labelText, com.zendeno.frontend.calltree2.PayloadTreeNode detail)
	{
		return getViewContext().getNodeIcon(labelText);
	}

	@Override
	public String getFilterLabel(boolean withSuffix)
	{
		// With a suffix the label is fixed text; without one it is the base label, also without
		// suffix.
		if (withSuffix)
			return "without CPU recording";

		return super.getFilterLabel(false);
	}

	@Override
	public boolean isTimedProbe()
	{
		// Without a probe, the view counts as untimed.
		Probe probe = getViewContext().getProbe();
		if (probe != null)
			return !probe.isUntimed();

		return false;
	}
}
