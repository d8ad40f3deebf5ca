/*
 * Shows a profiled JVM's heap as a card view that moves between a hint card, a wait card and a
 * view card, and sends every heap query through the session controller. Each request stores the id
 * the controller returns in pendingRequest, and messageReceived drops any answer whose event id
 * differs. It then handles the rest on the event thread: object sets go to handleNewSet, groupings
 * to showGroups and other results to handleDataEvent. Every object set gets a SetViewModel in
 * setViews, the first one after a heap dump becomes the base set, and setTracker with historyMode
 * marks a selection step whose result is still awaited. External selections are queued in
 * pendingSelections and taken one at a time by processNextSelection.
 */
package com.zendeno.frontend.heapwalker;

import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.ErrorDialog;
import com.welneria.framework.gui.commandlink.CommandLink;
import com.welneria.framework.gui.commandlink.CommandLinkModel;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.viewselector.ItemNode;
import com.welneria.framework.gui.viewselector.ViewSelector;
import com.zendeno.common.viewdata.ViewData;
import com.zendeno.core.client.ClientInfo;
import com.zendeno.core.data.settings.TimeWindow;
import com.zendeno.core.model.ClassRef;
import com.zendeno.core.model.CommandType;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.ObjectFilter;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.core.model.PackageGroup;
import com.zendeno.core.model.PackageRef;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.core.model.ReferenceFilter;
import com.zendeno.core.session.FileFormat;
import com.zendeno.core.command.HeapDumpResult;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.protocol.heap.GroupingOptions;
import com.zendeno.core.protocol.heap.requests.ObjectRequest;
import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.command.request.heap.DominatorSetRequest;
import com.zendeno.core.command.request.heap.PathBetweenRequest;
import com.zendeno.core.comm.request.heap.HeapDumpRequest;
import com.zendeno.core.comm.event.ProgressNotification;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.comm.event.BackgroundListener;
import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.protocol.results.ClassSummaryResult;
import com.zendeno.core.snapshot.DeepSizeSetResult;
import com.zendeno.core.protocol.results.HeapDataMessage;
import com.zendeno.core.protocol.results.HeapSummaryResult;
import com.zendeno.core.protocol.results.InstanceListResult;
import com.zendeno.core.protocol.results.ObjectIdListEvent;
import com.zendeno.core.command.response.HeapItemsResult;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.heap.query.result.QueryResult;
import com.zendeno.frontend.detail.action.ExportViewAction;
import com.zendeno.core.protocol.results.ObjectTreeResult;
import com.zendeno.core.snapshot.PathBetweenResult;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.protocol.results.ReferenceResult;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.base.cards.CardView;
import com.zendeno.frontend.detail.base.cards.ViewPanelFactory;
import com.zendeno.frontend.settings2.HeapWalkerSettings;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.j.TraceEventHandler;
import com.welneria.framework.gui.options.DefaultOptionModel;
import com.welneria.framework.gui.options.OptionModel;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.views.events.ObjectSelectionEvent;
import com.zendeno.frontend.views.events.filters.FilterChoice;
import com.zendeno.frontend.views.heapwalker.actions.FilterAction;
import com.zendeno.frontend.views.heapwalker.actions.InspectionAction;
import com.zendeno.frontend.views.heapwalker.actions.RefreshAction;
import com.zendeno.frontend.views.heapwalker.history.RefreshCallback;
import com.zendeno.frontend.views.heapwalker.history.SelectionTracker;
import com.zendeno.frontend.views.heapwalker.commands.RetainedSetCommand;
import com.zendeno.frontend.objectset.HeapSnapshotPanel;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;
import com.zendeno.frontend.views.heapwalker.panels.selection.MultiSelectAction;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.views.heapwalker.panels.selection.SimpleSelectAction;
import com.zendeno.frontend.views.heapwalker.state.ViewState;
import com.zendeno.frontend.threads.ThreadDumpView;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.messages.MessageId;
import com.zendeno.session.snapshots.SshConfig;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

/**
 * Registers itself for heap results and progress notifications in registerHandlers, and handles
 * trace status messages through a separate listener added there.
 */
public class HeapWalkerView extends CardView<FrontendWindow>
    implements MessageListener, BackgroundListener, TraceEventHandler
{
  public static final String WAIT_MESSAGE = "Waiting for new object set ...";
  private static final String HEAPWALKER_ID = "zendeno.views.heapwalker";
  private static final String WAIT_CARD = "waitCard";
  private static final String VIEW_CARD = "viewCard";
  private static final String NO_OBJECTS_MESSAGE = "There are no objects to be displayed.";
  /**
   * Whether the last trace status message reported the data as pre-analyzed; ensureOptions hands
   * it to the heap dump options dialog each time the dialog is used.
   */
  private boolean preAnalyzed = false;
  private HeapWalkerSettings inspectionPanel;
  private SelectionActions selectionActions;
  /**
   * The object set whose view is shown; it is the key into setViews, and it is null after
   * resetViews until the next set arrives.
   */
  private ObjectStats currentSet;
  private ObjectQueries objectQueries;
  /**
   * What currentSet was when the last selection step started; attachTracker saves it, together
   * with previousGroups, before the step's request is sent.
   */
  private ObjectStats previousSet;
  private ClassEvent previousGroups;
  private ClassEvent currentGroups;
  private ExportViewAction exportAction;
  /**
   * The selection step of the shown set, or of the request still awaited while historyMode is
   * true; restoreView and selectSet set it back to the step stored with the current set's view
   * model.
   */
  private SelectionStep setTracker;
  /**
   * True from attachTracker until the step's result is handled or the step is given up through
   * restoreView, calculationCancelled or handleRefresh.
   */
  private boolean historyMode = false;
  /**
   * One view model per object set, keyed by the set itself; resetViews empties it, and
   * handleNewSet takes an empty map to mean that the arriving set is the first of a heap dump.
   */
  private Map<ObjectStats, SetViewModel> setViews = new HashMap();

  /**
   * The first set after a heap dump, kept by handleNewSet; showClassList returns to it and
   * isAtBaseSet compares against it by identity.
   */
  private ObjectStats baseSet;
  private final TimeWindow timeWindow = new TimeWindow();

  /**
   * The placeholder that getCurrentView gives out while no set is selected, so callers get a view
   * model even before the first heap dump.
   */
  private SetViewModel emptyView;
  /**
   * The action that showed the last set; selectAction offers it again, and handleNewSet clears it
   * once a new set is shown.
   */
  private ObjectSetAction lastAction;
  private RefreshAction refreshButton;
  private InspectionAction inspectionAction;
  private FilterAction filterAction;
  private ButtonModel filterModel;
  private HeapSnapshotPanel waitPanel;
  private SnapshotHintPanel hintPanel;
  WalkerPanel walkerPanel;
  /**
   * Read and written as isLoading and setLoading; applyClientInfo sets it from the client,
   * handleNewSet sets it when the base set arrives, and resetViews clears it.
   */
  private boolean discardPending;
  private HeapSnapshotOptionsDialog options;
  /**
   * Taken from the options dialog in confirmDiscard or from applyClientInfo; resetViews hands it
   * to each new SelectionTracker.
   */
  private boolean detailed;
  private boolean snapshotMode;
  private GroupingHelper groupingHelper;
  /**
   * The id of the only request whose answers and progress notifications are accepted; each request
   * overwrites it, so answers to an earlier request are dropped, and -1 means none is awaited.
   */
  private int pendingRequest = -1;
  /**
   * The queued entries of an external selection, or null while none is in progress; while it is
   * set, handleNewSet skips its empty-set message, selectAction skips its dialog and showViewCard
   * keeps the current card.
   */
  LinkedList<Object> pendingSelections;
  /**
   * Identifies the heap dump in progress: beginLoad derives it from the uptime for snapshot loads
   * and from the main panel's elapsed time otherwise.
   */
  private int progressId;
  boolean selectionFlag;
  /**
   * A message to be shown on the next onShow, which runs it once and clears it; showAnalysisNotice
   * fills it.
   */
  private Runnable pendingNotice;
  /**
   * A thread dump view added to the sidebar for HPROF snapshots while profiling is in progress; it
   * answers getStackFrames, and sessionOpened disposes of it.
   */
  private ThreadDumpView snapshotTask;

  /**
   * Uses decimal steps of 1000: 0 gives "n/a", 9999 gives "9999 bytes", 10000 gives "10 kB", and
   * 12345678 gives 12345678 / 1000 / 1000 = "12 MB". Sizes below 10000, negative ones included,
   * are printed in bytes.
   */
  public static String formatSize(long size)
  {
    if (size == 0L) {
      return "n/a";
    }
    if (size >= 10000000L)
      return String.valueOf(size / 1000L / 1000L) + " MB";
    if (size >= 10000L) {
      return String.valueOf(size / 1000L) + " kB";
    }
    return String.valueOf(size) + " bytes";
  }

  /**
   * Only the selection actions and the empty placeholder view are made here; the other actions and
   * the panels are made in createActions and createViews.
   */
  public HeapWalkerView(ViewHost host)
  {
    super(host);
    this.selectionActions = new SelectionActions(this);
    this.emptyView = new SetViewModel();
    setViewTitle("Current Object Set");
  }

  public ViewHost getHost() {
    return super.getContainer();
  }

  /** The window of the heap walker's session (getFrontend), as the set views name it. */
  public FrontendWindow getSession() {
    return getFrontend();
  }

  /**
   * Checks the session in two steps and shows the reason in a message for the first that fails: a
   * JVMTI level of 1.0 or restricted 1.1, then a session that has not started, where PHD files get
   * their own message. Returns true only when neither applies.
   */
  public boolean checkPrimitiveData()
  {
    SessionController profileConnection = getFrontend().getSessionController();

    if (profileConnection.getJvmtiLevel() == JvmtiVersion.JVMTI10 || profileConnection.getJvmtiLevel() == JvmtiVersion.JVMTI11_RESTRICTED) {
      FrontendUi.showMessage(this, "Java 1.6+ required", "The profiling interface of the profiled JVM does not give access to primitive data.\nPlease use a more recent Oracle JVM (1.6+) for profiling.", 2);

      return false;
    }if (!profileConnection.isSessionStarted()) {
      if (profileConnection.getSessionKind() == FileFormat.PHD)
        FrontendUi.showMessage(this, "Not supported for PHD files", "This action needs access to primitive data which is is not available in PHD files.", 2);
      else
        FrontendUi.showMessage(this, "No primitive data available", "No primitive data has been recorded, either due to an explicit heap dump option, or because\na 1.5 JVM was used for profiling.\n\nPlease take a heap dump that includes primitive data in order to use this functionality.", 2);

      return false;
    }

    return true;
  }

  /**
   * Returns false after a message in snapshot mode, and true in a live session.
   */
  public boolean checkLiveSession() {
    if (getFrontend().getSessionController().isSnapshotMode()) {
      FrontendUi.showMessage(this, "Live session required", "This functionality does not work for snapshots, it requires a live session\n\nThis is because the actual objects that would be used in the script\ncannot be recreated from a snapshot.", 2);

      return false;
    }

    return true;
  }

    /**
     * Switches the walker panel's live controls, refresh, filter and selection actions together;
     * the inspection action is only enabled when the controls are on and the view is not at the
     * base set.
     */
    public void setLiveControls(boolean isActive) {
    this.walkerPanel.setLiveControlsEnabled(isActive);

    this.refreshButton.setEnabled(isActive);
    this.filterAction.setEnabled(isActive);
    if (isActive) {
      this.selectionActions.enable();

      this.inspectionAction.setEnabled(!isAtBaseSet());
    }
    else {
      this.selectionActions.disable();
      this.inspectionAction.setEnabled(false);
    }
  }

  @Override
  protected String getSectionKey() {
    return "section";
  }

  public ObjectStats getCurrentSet() {
    return this.currentSet;
  }

  /** The current set (getCurrentSet), as the reference views read its version. */
  public ObjectStats getCurrentStats() {
    return getCurrentSet();
  }

  /** The object filter applied to the current set through the walker panel, null for none. */
  public ObjectFilter getActiveFilter() {
    return this.walkerPanel.getActiveFilter();
  }

  /** Whether the objects the current set retains can be selected: once its retained sizes are calculated. */
  public boolean canUseRetainedObjects() {
    return this.setTracker != null && this.setTracker.isSizesCalculated();
  }

  /** The export action of the shown set view, null while it has none; listeners learn of it as "exportAction". */
  public void setExportAction(ExportViewAction exportAction) {
    ExportViewAction old = this.exportAction;
    this.exportAction = exportAction;
    firePropertyChange("exportAction", old, exportAction);
  }

  /** The set view starts again: its export action goes until it names its new one. */
  public void resetView() {
    setExportAction(null);
  }

  /** A set view without a filter provider has the heap walker lay out and paint it again. */
  public void update() {
    revalidate();
    repaint();
  }

  /**
   * The result of a set view's query, made by the step: a new object set is selected with the
   * step as its tracker; any other result is shown by the set view again.
   */
  public void showResult(QueryResult result, SelectionStep step) {
    if (result instanceof ObjectStats) {
      selectSetTracked((ObjectStats) result, step);
    } else {
      this.walkerPanel.showCurrentView();
    }
  }

  /** The selection steps that made the current set (the views count them), null while no set is selected. */
  public StepsPanel getCurrentObjectSet() {
    return this.currentSet != null ? this.walkerPanel.getHistoryPanel() : null;
  }

  /** The objects of the current set as the reference trees list and keep them. */
  public synchronized ObjectQueries getObjectQueries() {
    // Created on first use under the object's monitor, so concurrent callers share one instance;
    // nothing here resets it.
    if (this.objectQueries == null)
      this.objectQueries = new ObjectQueries(this);
    return this.objectQueries;
  }

  /** Where the reference trees find an object by its id: the same object queries. */
  public ObjectQueries getObjectStore() {
    return getObjectQueries();
  }

  /** What the set's views read of the heap walker's settings. */
  public HeapWalkerViewSettings getSettings() {
    // A new wrapper is made on each call.
    return new HeapWalkerViewSettings(this);
  }

  /** The settings the heap walker's views are shown with (the views' name for {@link #getSettings()}). */
  public HeapWalkerViewSettings getPreferences() {
    return getSettings();
  }

  public ObjectStats getBaseSet() {
    return this.baseSet;
  }

  public boolean isDetailed() {
    return this.detailed;
  }

  @Override
  public String getHelpTopic()
  {
    // Falls back to HEAPWALKER_ID before the walker panel exists, while it is hidden, or when it
    // names no topic itself.
    String helpTopic = null;
    if (this.walkerPanel == null) {
      return HEAPWALKER_ID;
    }

    if (this.walkerPanel.isVisible()) {
      helpTopic = this.walkerPanel.getHelpTopic();
    }

    if (helpTopic == null) {
      helpTopic = HEAPWALKER_ID;
    }

    return helpTopic;
  }

  /**
   * Switches to a set without sending a request; if the set has a stored view model its step
   * becomes the tracker, otherwise the current tracker is kept, and the panel restores the set's
   * view.
   */
  public void selectSet(ObjectStats set) {
    this.currentSet = set;
    SetViewModel view = this.setViews.get(set);
    if (view != null) {
      this.setTracker = view.getStep();
    }

    this.walkerPanel.setBusy(false);
    this.walkerPanel.restoreSetView();
  }

  /**
   * attachTracker saves the current set and groups as previous and enters history mode before
   * handleNewSet takes the set, as if the set had answered a request.
   */
  public void selectSetTracked(ObjectStats set, SelectionStep tracker) {
    attachTracker(tracker);

    handleNewSet(set);
  }

  /**
   * Works like selectSetTracked, but for a grouping, which showGroups handles.
   */
  public void selectGroups(ClassEvent classEvent, SelectionStep tracker) {
    attachTracker(tracker);

    showGroups(classEvent);
  }

  public ObjectStats getPreviousSet() {
    return this.previousSet;
  }

  public boolean isHistoryMode() {
    return this.historyMode;
  }

  public boolean isLoading() {
    return this.discardPending;
  }

  public void setLoading(boolean loading) {
    this.discardPending = loading;
  }

  public int getProgressId()
  {
    return this.progressId;
  }

  public SelectionActions getSelectionActions() {
    return this.selectionActions;
  }

  /** The objects a set's view shows are chosen in a selector the view fills as it is refreshed: empty at first. */
  public OptionModel getObjectOptions() {
    return new DefaultOptionModel();
  }

  /** The sizes a set's view shows are chosen in a selector the view fills as it is refreshed: empty at first. */
  public OptionModel getSizeOptions() {
    return new DefaultOptionModel();
  }

  /** Where the heap walker's views are made: its view of the window, whose model is the heap walker's own. */
  public ViewContext getViewContext() {
    return (ViewContext) getHost();
  }

  /** The time window the allocation views show; they copy into it and from it. */
  public TimeWindow getTimeWindow() {
    return this.timeWindow;
  }

  /** The session settings the allocation views' data belongs to: the call tree settings; null without a session. */
  public ViewData<?> getDataSource() {
    SessionConfig sessionConfig = getFrontend().getSessionConfig();
    return sessionConfig != null ? sessionConfig.getCallTreeSettings() : null;
  }

  /**
   * The heap walker selection settings of the session, whose id is matched against configuration
   * events; null while there is no session config.
   */
  public SshConfig getSnapshotInfo() {
    SessionConfig sessionConfig = getFrontend().getSessionConfig();
    if (sessionConfig != null) {
      return sessionConfig.getHeapWalkerSelectionSettings();
    }
    return null;
  }

  /**
   * Only events named with the selection settings' id concern the heap walker; the check and the
   * panel update run under the view's lock.
   */
  @Override
  public void configurationUpdated(SessionEvent sessionEvent) {
    synchronized (getLock()) {
      SshConfig snapshotInfo = getSnapshotInfo();
      if ((snapshotInfo != null) && (sessionEvent.getName().equals(snapshotInfo.getId())))
        this.walkerPanel.settingsChanged();
    }
  }

  /**
   * Works like configurationUpdated, but the filter toggle is first set back from the settings,
   * and the panel is given the event before it reads the changed settings.
   */
  @Override
  public void configurationChanged(SessionEvent sessionEvent)
  {
    super.configurationChanged(sessionEvent);

    synchronized (getLock()) {
      SshConfig snapshotInfo = getSnapshotInfo();
      if ((snapshotInfo != null) && (sessionEvent.getName().equals(snapshotInfo.getId()))) {
        syncSelectionState();

        this.walkerPanel.applySessionEvent(sessionEvent);
        this.walkerPanel.settingsChanged();
      }
    }
  }

  /**
   * The settings view is removed unless the set views are shown; a notice queued by
   * showAnalysisNotice is run once here and then cleared, so it appears the first time the view is
   * shown after it was queued.
   */
  @Override
  public void onShow()
  {
    super.onShow();

    if (!getCurrentCard().equals("viewCard")) {
      setSettingsView((SettingsView)null);
    }
    // The hint's buttons take a snapshot of the profiled JVM: they are on while the session is live.
    if (getCurrentCard().equals("hintCard")) {
      this.hintPanel.setButtonsEnabled(isLiveSession());
    }

    if (this.pendingNotice != null) {
      this.pendingNotice.run();
      this.pendingNotice = null;
    }
  }

  public void applyAction(Action action)
  {
    setActiveAction(action);
  }

  public void showSettings()
  {
    setSettingsView(getInspectionPanel());
  }

  /**
   * A null grouping clears the walker panel's groups; otherwise they are shown without a selection
   * action.
   */
  public void setGroups(ClassEvent groups)
  {
    this.currentGroups = groups;

    if (groups != null)
      this.walkerPanel.showGroups(groups, null);
    else
      this.walkerPanel.clearGroups();
  }

  public ClassEvent getCurrentGroups()
  {
    return this.currentGroups;
  }

  public ClassEvent getPreviousGroups()
  {
    return this.previousGroups;
  }

  /**
   * Progress counts only for the awaited request; it goes to the wait panel while that is showing,
   * and to the walker panel otherwise.
   */
  @Override
  public void onNotification(ProgressNotification dataMessage) {
    if (dataMessage.getCount() != this.pendingRequest) {
      return;
    }
    if (this.waitPanel.isShowing())
      this.waitPanel.onUpdate(dataMessage);
    else
      this.walkerPanel.onUpdate(dataMessage);
  }

  /**
   * The event id is checked under the lock on the calling thread; matching data is then handled
   * later on the event thread by its type, so this path reaches handleNewSet, showGroups and
   * handleDataEvent on that thread.
   */
  @Override
  public void messageReceived(ProfilerMessage message)
  {
    final ProfilingData data = message.getData();

    synchronized (getLock()) {
      if (data.getEventId() != this.pendingRequest) {
        return;
      }
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // new object sets and groupings get their own handling, all other results update the current set
        if (data instanceof ObjectStats) {
          HeapWalkerView.this.handleNewSet((ObjectStats)data);
        }
        else if (data instanceof ClassEvent) {
          HeapWalkerView.this.showGroups((ClassEvent)data);
        }
        else {
          HeapWalkerView.this.handleDataEvent(data);
        }
      }
    });
  }

  /**
   * The tracker sees the event first in every case. A failed grouping, one that ran out of memory,
   * or one with no groups each shows a message and restores the current set's view; the last uses
   * the event's own message when it has one. Otherwise selectAction picks a display action for the
   * group count. Only then are the groups made current and the step pushed onto the history panel;
   * a cancelled choice restores the view.
   */
  private void showGroups(ClassEvent classEvent) {
    this.setTracker.handleEvent(classEvent);

    if (classEvent.isFailed()) {
      showCalculationError(classEvent, "Heap walker grouping could not be created.");
      restoreView();
      return;
    }if (classEvent.isOutOfMemory()) {
      FrontendUi.showOutOfMemoryWarning();
      restoreView();
      return;
    }if (classEvent.getGroups().size() == 0)
    {
      String message = classEvent.getMessage();
      if (message == null) {
        message = "There are no objects to be displayed.";
      }
      FrontendUi.showMessage(getOwnerWindow(), message, null, 1);

      restoreView();
      return;
    }

    String groupsMessage = buildGroupsMessage(classEvent);

    ObjectSetAction selectionAction = selectAction(groupsMessage);
    if (selectionAction != null) {
      this.currentGroups = classEvent;
      this.walkerPanel.getHistoryPanel().pushStep(this.setTracker);
      this.walkerPanel.showGroups(this.currentGroups, selectionAction);
    }
    else {
      restoreView();
    }
  }

  /**
   * For 3 groups this gives "The inspection has created 3 groups of objects."
   */
  private String buildGroupsMessage(ClassEvent groupsEvent) {
    StringBuilder sb = new StringBuilder();
    sb.append("The inspection has created ");
    sb.append(groupsEvent.getGroups().size());
    sb.append(" groups of objects.");

    return sb.toString();
  }

  /**
   * Reached through the listener added in registerHandlers, not through messageReceived, so no
   * request id is checked. A requested heap dump is started on the event thread with the options
   * dialog's settings and both beginLoad flags false.
   */
  private void onTraceStatus(TraceStatusMessage message)
  {
    this.preAnalyzed = message.isPreAnalyzed();
    if (message.isHeapDumpRequested())
    {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          HeapWalkerView.this.ensureOptions();
          HeapWalkerView.this.beginLoad(false, false);
        }
      });
    }
  }
  /**
   * Shows a set without the action dialog: an existing view model for it is reused, otherwise one
   * is made with the current tracker, which receives the set first.
   */
  public void openSet(ObjectStats stats) {
    this.setTracker.setStats(stats);
    if (!this.setViews.containsKey(stats)) {
      this.setViews.put(stats, new SetViewModel(stats, this.setTracker, this));
    }

    this.currentSet = stats;
    updateHeader();

    this.walkerPanel.setBusy(false);
    this.walkerPanel.showNewSet();

    this.selectionActions.update(this.currentSet, this.currentGroups);
    this.historyMode = false;
  }

  /**
   * Handles each arriving object set under the view's lock. A set that comes while setViews is
   * empty is the first after a heap dump: it becomes the base set and is shown with the default
   * action, without asking. Later sets go through selectAction with their description, and when no
   * action is chosen the view returns to the current set.
   */
  public void handleNewSet(ObjectStats stats) {
    synchronized (getLock()) {
      // A script error ends the handling before anything else is looked at.
      if (stats.getScriptError() != null) {
        showScriptError(stats.getScriptError());
        restoreView();
        return;
      }

      boolean failed = stats.isFailed();
      // resetViews empties setViews when a heap dump starts, so an empty map marks this set as the
      // heap dump's own. A failing heap dump gets the exception's error, or a JVM error message
      // when there is no exception; a failing later set gets a calculation error and the previous
      // view back.
      boolean createDataSet = this.setViews.size() == 0;
      if (createDataSet) {
        if (failed) {
          if (stats.getException() != null) {
            getProfileConnection().showError(null, stats.getException(), null, true);
          }
          else
          {
            FrontendUi.showMessage(getOwnerWindow(), "Error taking heap snapshot", "The heap snapshot could not be taken due to a JVM error.\nPlease try again at a later time.", 0);
          }

        }
        else
        {
          showAnalysisNotice(stats);
        }

      }
      else if (failed) {
        showCalculationError(stats, "Data set could not be created.");
        restoreView();
        return;
      }

      boolean isSnapshot = getProfileConnection().isSnapshotMode();

      // Counts arrays and objects. An empty set is announced unless it failed, external selections
      // are queued or the session is a snapshot; an empty later set is then dropped in favour of
      // the current view, while an empty first set still goes on.
      boolean emptySet = stats.getArrayCount() + stats.getObjectCount() == 0;
      if ((!failed) && (this.pendingSelections == null) && (emptySet) && (!isSnapshot)) {
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            FrontendUi.showMessage(HeapWalkerView.this.getOwnerWindow(), "There are no objects to be displayed.", null, 1);
          }
        });
        if (this.setViews.size() > 0) {
          restoreView();
          return;
        }
      }

      ObjectSetAction action = null;
      // The command passed to the chosen action: "newDataSet" for later sets and "history" for the
      // base set.
      String currentAction = "newDataSet";
      if (createDataSet) {
        this.refreshButton.setEnabled(!isSnapshot);

        // A failed first set, or one with no instances in a snapshot, leaves nothing to show: the
        // view is cleared, queued selections are dropped and history mode ends.
        if ((failed) || ((stats.getInstanceCount() == 0) && (isSnapshot))) {
          clearView();
          this.pendingSelections = null;
          this.historyMode = false;
          return;
        }

        // The base set's object id is stored in the selection settings when the session has them.
        this.baseSet = stats;
        if (getSnapshotInfo() != null) {
          getSnapshotInfo().setSnapshotId(stats.getObjectId());
        }
        this.discardPending = true;
        action = this.walkerPanel.getDefaultAction();
        currentAction = "history";
      }

      this.setTracker.setStats(stats);
      // The view that waited for the set stops waiting before the set is shown (as in openSet),
      // and before the "New Object Set" dialog asks where to show it.
      this.walkerPanel.setBusy(false);

      if (action == null) {
        action = selectAction(describeSet(stats, true));
      }

      // A chosen action makes the set current: groups are cleared, its view model replaces any
      // stored one, the header is updated, the step is pushed onto the history panel, and the
      // action shows the set.
      if (action != null) {
        this.walkerPanel.clearGroups();
        this.currentGroups = null;
        this.setViews.put(stats, new SetViewModel(stats, this.setTracker, this));
        this.currentSet = stats;
        updateHeader();

        this.walkerPanel.getHistoryPanel().pushStep(this.setTracker);
        action.actionPerformed(new ActionEvent(this, 0, currentAction));
        this.selectionActions.update(this.currentSet, null);
        this.lastAction = null;
        // The base set leaves the wait card of the heap dump (unless external selections follow).
        if (createDataSet) {
          showViewCard();
        }
      }
      else if (this.currentSet != null)
      {
        // With no action but with a current set, the view of that set comes back and the new set
        // is not kept.
        restoreView();
        return;
      }

      // Reached after a chosen action, or when there is no action and no current set.
      this.walkerPanel.getHistoryPanel().setPending(false);
      this.historyMode = false;
    }
  }

  /**
   * The script's exception text is shown as the details of an error dialog.
   */
  public void showScriptError(String exception) {
    ErrorDialog dlg = ErrorDialog.create(getOwnerWindow());
    dlg.setTitle("Script Execution Error");
    dlg.setHeader("The script has thrown the following exception:");
    dlg.setDetails(exception);
    dlg.setFooter("The operation could not be completed.");
    dlg.setVisible(true);
  }

  /**
   * Can be called from any thread: on the event thread the error dialog is built at once, and
   * elsewhere it is queued to that thread.
   */
  public void showCalculationError(final ProfilingData event, final String message)
  {
    Runnable showRunnable = new Runnable() {
      public void run() {
        HeapWalkerView.this.getProfileConnection().buildErrorDialog(message, event.getException(), null, true);
      }
    };

    if (EventQueue.isDispatchThread()) {
      showRunnable.run();
    }
    else {
      EventQueue.invokeLater(showRunnable);
    }
  }

  /**
   * Picks the action that will show a new set or grouping. In an active snapshot, a remembered
   * multi or single select action is replaced by the default select action. While the selection
   * prompt is enabled and no external selection is queued, one GroupingHelper, made once and
   * reused, shows the dialog with the current view mode, view type, last action and description.
   * Otherwise the last action, or the default action, is taken without asking.
   */
  private ObjectSetAction selectAction(String setDescription)
  {
    if ((getProfileConnection().isSnapshotActive()) && (((this.lastAction instanceof MultiSelectAction)) || ((this.lastAction instanceof SimpleSelectAction))))
    {
      this.lastAction = this.walkerPanel.getDefaultSelectAction();
    }

    ObjectSetAction returnAction = null;
    if ((hasPrimitiveData()) && (this.pendingSelections == null)) {
      if (this.groupingHelper == null) {
        this.groupingHelper = new GroupingHelper(this.walkerPanel);
      }

      this.groupingHelper.setViewMode(this.walkerPanel.getObjectView().getViewMode());
      this.groupingHelper.setViewType(this.walkerPanel.getDisplayedView().getViewType());
      this.groupingHelper.setLastAction(this.lastAction);
      this.groupingHelper.setMessage(setDescription);
      this.groupingHelper.setActive(true);

      returnAction = this.groupingHelper.showDialog();

      // A null result means the dialog was cancelled, so the walker panel drops the selection in
      // progress; a chosen action is given the helper.
      if (returnAction != null) {
        returnAction.setGroupingHelper(this.groupingHelper);
      }
      else {
        this.walkerPanel.cancelSelection();
      }

      // Ticking "do not show again" turns the prompt off in the settings and saves them, so later
      // sets skip the dialog.
      if (this.groupingHelper.isDoNotShowAgain())
        clearSnapshotFlag();
    }
    else {
      returnAction = this.lastAction != null ? this.lastAction : this.walkerPanel.getDefaultAction();
    }

    return returnAction;
  }

  /**
   * In snapshot mode, or with an active snapshot, a pending update queues a notice through the
   * session controller that the snapshot was not pre-analyzed. If the set carries an analysis
   * result, its text, the backup file when there is one, and a line about the recalculation are
   * kept in pendingNotice for the next onShow.
   */
  private void showAnalysisNotice(ObjectStats stats)
  {
    if ((this.snapshotMode) || (getProfileConnection().isSnapshotActive())) {
      if (getProfileConnection().isPendingUpdate()) {
        getFrontend().getSessionController().queueRunnable(new Runnable() {
          public void run() {
            FrontendUi.showMessage(HeapWalkerView.this, "Snapshot was not pre-analyzed", "This snapshot did not have its heap dump analysis cached next to the snapshot file.\n\nYou can use the \"jpanalyze\" command line utility to pre-analyze snapshots\nthat were taken in offline mode in order to open them more quickly.", 1, MessageId.JPANALYZE_INFO);
          }
        });
      }

    }

    HeapDumpResult result = stats.getAnalysisResult();
    if (result != null) {
      StringBuilder sb = new StringBuilder();
      sb.append(result.toString());

      File backupFile = stats.getBackupFile();
      if (backupFile != null) {
        sb.append(" A backup was created in\n\n");
        sb.append(backupFile);
      }
      sb.append("\n\n");
      sb.append("A new heap dump analysis was calculated.");

      this.pendingNotice = new Runnable() {
        public void run() {
          FrontendUi.showMessage(HeapWalkerView.this, "Heap dump analysis was recalculated", sb.toString(), 1);
        }
      };
    }
  }

  /**
   * Returns to the current set without a request: its stored step becomes the tracker again,
   * history mode ends, the pending mark goes, and the object set panel, if there is one, is
   * refreshed and enabled.
   */
  private void restoreView()
  {
    SetViewModel view = this.setViews.get(this.currentSet);
    if (view != null) {
      this.setTracker = view.getStep();
    }

    this.historyMode = false;

    this.walkerPanel.getHistoryPanel().setPending(false);

    ObjectSetPanel objectSetPanel = this.walkerPanel.getObjectSetPanel();
    if (objectSetPanel != null) {
      objectSetPanel.onPostRefresh();
      objectSetPanel.setActionsEnabled(true);
    }
  }

  /**
   * Both conditions must hold, and the comparison is by identity, so an equal but different set
   * object does not count.
   */
  public boolean isAtBaseSet() {
    return (this.currentSet == this.baseSet) && (this.currentGroups == null);
  }

  /**
   * Each request calls this first, so the walker panel can prepare for the answer.
   */
  private void clearCurrentGroups() {
    this.walkerPanel.prepareRequest();
  }

  /**
   * The session controller returns an id for each request; it becomes pendingRequest under the
   * same lock that messageReceived checks it with, so only this request's answers pass. Each start
   * and request method below follows the same pattern.
   */
  public void startSetRequest(ObjectStats stats, boolean detailed) {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestHeapClasses(stats, detailed);
    }
  }

  public void startHeapAllocations(ObjectStats stats, int threadId, int frameDepth, InvocationFilter filter, List<InvocationFilter.ProfileTreeData> treeData, GroupingOptions grouping)
  {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestHeapAllocations(stats, threadId, frameDepth, filter, treeData, grouping);
    }
  }

  public void startAllocationHotspots(ObjectStats stats, int classId, boolean callees, GroupingOptions grouping, List<Long> selectedIds)
  {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestAllocationHotspots(stats, classId, callees, grouping, selectedIds);
    }
  }

  public void startHeapChrono(ObjectStats stats) {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestHeapChrono(stats);
    }
  }

  /**
   * The reference options come from the session config's heap walker options, so a session config
   * must exist here.
   */
  public void startCumulIncoming(ObjectStats stats, boolean ordered, int maxAge, List<ObjectRef> refList) {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestCumulIncomingReferences(stats, ordered, maxAge, refList, getFrontend().getSessionConfig().getHeapWalkerOptions().getReferenceOptions());
    }
  }

  public void startCumulOutgoing(ObjectStats stats)
  {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestCumulOutgoingReferences(stats, getFrontend().getSessionConfig().getHeapWalkerOptions().getReferenceOptions());
    }
  }

  public void requestObjects(ObjectStats stats, boolean incoming, int maxAge, ObjectFilter filter, boolean detailChart)
  {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestHeapItemData(stats, incoming, maxAge, filter, detailChart);
    }
  }

  /** The biggest objects of a set, which the set's cache asks for. */
  public void requestBiggestObjects(ObjectStats stats) {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestBiggestObjects(stats.getObjectId());
    }
  }

  public void calculateSizes(int maxAge) {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().setDeepSize(maxAge);
    }
  }

  /** A new set of the objects that the set of the index retains: its objects and what they dominate. */
  public void useRetainedObjects(int setId) {
    applyObjectSetRequest(new DominatorSetRequest(setId, Collections.<Long>emptyList(), Collections.<Long>emptyList()),
      new RetainedSetCommand(this));
  }

  public void startPathRequest(PathBetweenRequest pathTarget) {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestPathBetweenObjects(pathTarget);
    }
  }

  public void startSingleItem(ObjectStats stats) {
    synchronized (getLock()) {
      clearCurrentGroups();

      this.pendingRequest = getProfileConnection().requestSingleHeapItem(stats.getSingleItem());
    }
  }

  /**
   * Goes through applyObjectSetRequest, so it is a selection step with a RefreshCallback as its
   * tracker and enters history mode like other set requests.
   */
  public void startObjectRequest(int classId)
  {
    applyObjectSetRequest(new ObjectRequest(classId, null), new RefreshCallback(this));
  }

  /**
   * Returns emptyView while no set is selected; a current set without a stored view model gives
   * null.
   */
  public SetViewModel getCurrentView()
  {
    if (this.currentSet == null) {
      return this.emptyView;
    }
    return this.setViews.get(this.currentSet);
  }

  public SetViewModel getViewFor(ObjectStats stats)
  {
    return this.setViews.get(stats);
  }

  /**
   * The base class is closed first, then the panel's data and the view are cleared; -1 makes any
   * answer still on its way be dropped.
   */
  @Override
  public void sessionClosed()
  {
    super.sessionClosed();

    this.walkerPanel.clearData();
    clearView();

    this.pendingRequest = -1;
  }

  /**
   * The inspection and filter actions are off until a set exists, and the filter toggle is set
   * from the settings. A snapshot task from an earlier session is disposed and removed from the
   * sidebar, and then all sets are forgotten.
   */
  @Override
  public void sessionOpened()
  {
    super.sessionOpened();

    this.inspectionAction.setEnabled(false);
    this.filterAction.setEnabled(false);

    syncSelectionState();

    if (this.snapshotTask != null) {
      this.snapshotTask.dispose();
      ViewSelector sidebar = getAnalysis().getSidebar();
      sidebar.removeItem(this.snapshotTask);
      this.snapshotTask = null;
    }

    resetViews();
    clearView();
  }

  @Override
  public void sessionStarted() {
    super.sessionStarted();

    this.walkerPanel.onSessionStarted();
  }

  /**
   * Made lazily once the view is initialized; null before that.
   */
  public HeapWalkerSettings getInspectionPanel()
  {
    if ((this.inspectionPanel == null) && (isInitialized())) {
      this.inspectionPanel = new HeapWalkerSettings(getFrontend());
    }

    return this.inspectionPanel;
  }

  public InspectionAction getInspectionAction() {
    return this.inspectionAction;
  }

  /** The selection history over the steps panel's steps, which a step advances to its own set. */
  public SelectionHistory getSelectionHistory() {
    return new SelectionHistory(this);
  }

  /** The walker panel (getWalkerPanel), which holds the steps panel as its navigation bar. */
  public WalkerPanel getViewContainer() {
    return getWalkerPanel();
  }

  public WalkerPanel getWalkerPanel() {
    return this.walkerPanel;
  }

  /**
   * Reads the model of the filter check box item made in fillMenu, which the toolbar toggle also
   * uses.
   */
  public boolean isGroupingSelected() {
    return this.filterModel.isSelected();
  }

  public SelectionStep getTracker() {
    return this.setTracker;
  }

  /**
   * Turns a selection from another view into queued entries. In snapshot mode they go to the
   * current heap dump. With the walker panel visible the user chooses, with the current heap dump
   * as the default, and dismissing the dialog ends the selection; otherwise a new heap dump is
   * taken.
   */
  public void selectFromEvent(ObjectSelectionEvent event) {
    SelectionTarget target = SelectionTarget.NEW;

    if (getProfileConnection().isSnapshotMode())
      target = SelectionTarget.CURRENT;
    else if (this.walkerPanel.isVisible()) {
      target = (SelectionTarget)FrontendUi.showCommandLink(this, new CommandLinkModel(Arrays.asList(new CommandLink[] { new CommandLink(SelectionTarget.CURRENT)
      .setDefault(true)
      .setDescription("Selected objects were created <b>after</b> the heap dump was taken will not be found in the current heap dump."), new CommandLink(SelectionTarget.NEW)
      .setDescription("If you select this option, the current heap dump will be discarded.<br><br>Selected objects that have already been garbage collected will not be found in the new heap dump.") }))
      .setTitle("A Heap Dump Has Already Been Taken").setMessage("Where do you want to show the selected objects?"), true);

      if (target == null) {
        return;
      }
    }

    // A new external selection starts with the flag cleared and an empty queue.
    this.selectionFlag = false;
    this.pendingSelections = new LinkedList();

    // Entries are queued in a fixed order: classes, filtered objects, selected objects, then a
    // monitor or control object, with an expansion entry last when the control reference asks for
    // one.
    if (event.getClasses() != null) {
      ClassSelection classEntry = new ClassSelection(event.getElementType(), event.getClasses());

      this.pendingSelections.add(classEntry);
    }

    if (event.getFilter() != null) {
      FilteredObjectSelection objectEntry = new FilteredObjectSelection(event.getElementType(), event.getGrouping(), event.getFilter(), event.isFilterInclusive());

      this.pendingSelections.add(objectEntry);
    }

    if (event.getSelectedFilter() != null) {
      SelectedObjectSelection selectedEntry = new SelectedObjectSelection(event.getElementType(), event.getGrouping(), event.getSelectedFilter(), event.isSelectedInclusive());

      this.pendingSelections.add(selectedEntry);
    }

    // A tag of 0 from the session controller ends the selection: the message, the dropped queue
    // and the switch to the view card are queued to the event thread.
    if (event.getMonitor() != null) {
      int id = event.getMonitor().getId();
      long tag = getProfileConnection().getMonitorTag(id);
      if (tag == 0L) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            FrontendUi.showMessage(HeapWalkerView.this.getFrontend().getMainWindow(), "Could not find monitor object.", null, 2);

            HeapWalkerView.this.pendingSelections = null;

            HeapWalkerView.this.showViewCard();
          }
        });
        return;
      }
      this.pendingSelections.add(new MonitorSelection(tag, id, "External selection from monitor views"));
    }

    // Uses the same lookup as for monitors, keyed by the owner's id and the reference's key.
    if (event.getControlRef() != null) {
      ObjectSelectionEvent.ControlRef controlRef = event.getControlRef();

      int id = controlRef.getOwner().getId();
      long tag = getProfileConnection().getControlObjectTag(id, controlRef.getKey());
      if (tag == 0L) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            FrontendUi.showMessage(HeapWalkerView.this.getFrontend().getMainWindow(), "Could not find control object.", null, 2);

            HeapWalkerView.this.pendingSelections = null;

            HeapWalkerView.this.showViewCard();
          }
        });
        return;
      }
      this.pendingSelections.add(new MonitorSelection(tag, id, "External selection of " + controlRef.getDescription()));

      // The expansion entry runs after the object is selected, because entries are taken from the
      // front of the queue.
      if (controlRef.isExpand()) {
        this.pendingSelections.add(new ControlSelection());
      }
    }

    // The options dialog is made if needed and given the event's context before either path
    // continues.
    ensureOptions();
    this.options.setSelectionContext(event.getContext());

    // A new heap dump goes through confirmDiscard without the discard question, and the entries
    // wait in pendingSelections; for the current heap dump the actions are prepared, the host is
    // activated and the first entry is processed at once.
    if (target == SelectionTarget.NEW)
      confirmDiscard(false);
    else {
      this.selectionActions.prepareExternalSelection();
      getHost().activate();
      processNextSelection();
    }
  }

  /**
   * Asks before discarding the current heap dump, unlike a selection that goes into a new heap
   * dump.
   */
  public void reloadSet() {
    confirmDiscard(true);
  }

  /**
   * Outside snapshot mode the host is activated and the rest runs on the event thread: with the
   * flag set and the walker panel visible the user confirms the discard, then the options dialog
   * is shown, and cancelling either drops queued selections. The chosen detail setting is kept,
   * refresh is disabled until handleNewSet sets it again for the base set, and a new heap dump is
   * requested. In snapshot mode the load starts at once, without dialogs.
   */
  private void confirmDiscard(final boolean action) {
    if (!getProfileConnection().isSnapshotMode()) {
      getHost().activate();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if ((action) && (HeapWalkerView.this.walkerPanel.isVisible()) && 
            FrontendUi.askEnum(HeapWalkerView.this.getOwnerWindow(), "Confirm discard", "Really discard the current snapshot?", DialogOption.OK, DialogOption.CANCEL, 3)

            .equals(DialogOption.CANCEL)) {
            HeapWalkerView.this.pendingSelections = null;
            return;
          }

          HeapWalkerView.this.ensureOptions();
          HeapWalkerView.this.options.showDialog(true);
          if (HeapWalkerView.this.options.isCanceled()) {
            HeapWalkerView.this.pendingSelections = null;
            return;
          }
          HeapWalkerView.this.detailed = HeapWalkerView.this.options.isDetailed();

          HeapWalkerView.this.refreshButton.setEnabled(false);
          HeapWalkerView.this.beginLoad(false, true);
        }
      });
    }
    else
    {
      beginLoad(true, true);

      // For HPROF files while profiling is in progress, a thread dump view is put into the sidebar
      // under the node found by the class of the HeapWalkerView in the j package, then opened and
      // started, so getStackFrames can read its frames.
      boolean useSnapshotTask = getProfileConnection().getSessionKind() == FileFormat.HPROF;
      if ((useSnapshotTask) && (getProfileConnection().isProfilingInProgress())) {
        this.snapshotTask = new ThreadDumpView(getHost(), true);
        ViewSelector selector = getAnalysis().getSidebar();
        ItemNode node = selector.findNodeByClass(com.zendeno.frontend.j.HeapWalkerView.class);
        selector.addItemTo(this.snapshotTask, node);
        this.snapshotTask.sessionOpened();
        this.snapshotTask.sessionStarted();
      }
    }
  }

  /**
   * The dialog is made once and kept, so its choices stay for the next heap dump; the pre-analysis
   * flag is passed on each call.
   */
  private void ensureOptions()
  {
    if (this.options == null) {
      this.options = new HeapSnapshotOptionsDialog(getFrontend());
    }
    this.options.setPreAnalyzed(this.preAnalyzed);
  }

  /**
   * With the first flag set and no open data session, nothing happens. Otherwise the wait card is
   * shown, the active action is cleared and all sets are forgotten, so the next object set that
   * arrives is taken as the base set. An uptime of 125000 gives a progress id of 125000 / 10000 =
   * 12 by integer division.
   */
  private void beginLoad(boolean live, boolean newHeapDump) {
    if ((live) && (!getProfileConnection().isDataSessionOpen())) {
      return;
    }

    synchronized (getLock()) {
      this.waitPanel.showCreatingSnapshot();
      showCard("waitCard");

      setActiveAction((Action)null);

      resetViews();

      // Snapshot loads (live == true) ignore the dialog options and send false for every flag.
      // Only a live heap dump takes its options from the HeapSnapshotOptionsDialog.
      HeapDumpRequest request = new HeapDumpRequest(!live ? this.options.isFullGc() : false, !live ? this.options.isDetailed() : false, !live ? this.options.isRecordPrimitives() : false, !live ? this.options.isRecordReferences() : false, newHeapDump);

      // Only without the first flag are the dialog's size, GC, primitive and reference options set
      // on the request.
      if (!live) {
        request.setSizeOption(this.options.getSizeOption()).setGcOption(this.options.getGcOption()).setPrimitiveOption(this.options.getPrimitiveOption()).setReferenceOption(this.options.getReferenceOption());
      }

      this.pendingRequest = getProfileConnection().requestHeapDump(request);

      // Without the first flag, the heap dump is also added to the main panel as a HEAP_DUMP
      // command together with this view.
      if (live) {
        this.progressId = ((int)(getProfileConnection().getUptime() / 10000L));
      }
      else {
        MainPanel analysis = getAnalysis();
        this.progressId = analysis.getElapsedTime();
        analysis.addItem(new ProfilingCommand(CommandType.HEAP_DUMP, this.progressId), this);
      }
    }
  }

  /**
   * Returns to the base set with no grouping and shows its classes view with the filter; the
   * inspection action is off there, as at the base set.
   */
  public void showClassList(ClassListFilter filter)
  {
    this.currentGroups = null;
    selectSet(this.baseSet);

    this.inspectionAction.setEnabled(false);

    this.walkerPanel.clearGroups();
    this.walkerPanel.showView("classes", true, false, filter);
  }

  /**
   * Shows the heap walker's overview ("home"), restored to the given state if there is one. The
   * overview action is off while the overview is shown.
   */
  public void showHomeScreen(ViewState state) {
    this.walkerPanel.showView("home", true, false, state);
    this.inspectionAction.setEnabled(false);
  }

  /**
   * While external selections are queued the card does not change; processNextSelection calls this
   * again once the queue is empty.
   */
  public void showViewCard() {
    if (this.pendingSelections == null) {
      showCard("viewCard");
      this.walkerPanel.showCurrentView();

      this.filterAction.setEnabled(true);
    }
  }

  /** Whether the current set was reached in more than one selection step. */
  public boolean hasSelectionSteps() {
    return this.walkerPanel.getHistoryPanel().getStepCount() > 1;
  }

  /**
   * The wait dialog of a calculation was cancelled: its answer is no longer waited for, and a set
   * that was being selected is given up as in a refresh.
   */
  public void calculationCancelled() {
    synchronized (getLock()) {
      this.pendingRequest = -1;
    }
    if (this.historyMode) {
      this.walkerPanel.cancelSelection();
      this.setTracker.onReset();
      restoreView();
    }
  }

  public void setLastAction(ObjectSetAction action) {
    this.lastAction = action;
  }

  /**
   * The walker panel is prepared outside the lock; the tracker is attached and the request sent
   * under it, so the step and pendingRequest change together as far as messageReceived is
   * concerned.
   */
  public void applyObjectSetRequest(DataSetRequest request, SelectionStep tracker) {
    clearCurrentGroups();
    synchronized (getLock()) {
      attachTracker(tracker);

      this.pendingRequest = getProfileConnection().createHeapDataset(request);
    }
  }

  /**
   * The current set and groups become the previous ones, the step becomes the tracker, and the
   * history panel shows a pending step until restoreView or handleNewSet clears it.
   */
  private void attachTracker(SelectionStep tracker) {
    this.previousSet = this.currentSet;
    this.previousGroups = this.currentGroups;

    this.setTracker = tracker;
    this.historyMode = true;

    this.walkerPanel.getHistoryPanel().setPending(true);
  }

  /**
   * There is nothing to describe while no set is selected.
   */
  public void updateHeader() {
    if (this.currentSet == null) {
      return;
    }
    updateTracker(this.setTracker, this.currentSet);
  }

  /**
   * Writes the step's title from describeSet and a size line. For example, 3 steps and 20000 bytes
   * shallow give "3 selection steps, 20 kB shallow size"; when the deep size is known, say a
   * retained size of 15000000 and a deep size of 25000000, " ≤ 15 MB retained size ≤ 25 MB deep
   * size" follows. A deep size of -1 leaves that part out, and the step is marked selected only
   * when the deep size is known. The step count is at least 1.
   */
  private void updateTracker(SelectionStep tracker, ObjectStats stats)
  {
    tracker.setTitle(describeSet(stats, false));

    int steps = Math.max(1, getWalkerPanel().getHistoryPanel().getStepCount());
    boolean deepSizeAvailable = stats.getDeepSize() > -1L;
    String deepSizeDescription = "";
    if (deepSizeAvailable) {
      deepSizeDescription = " \u2264 " + formatSize(stats.getRetainedSize()) + " retained size \u2264 " + formatSize(stats.getDeepSize()) + " deep size";
    }

    tracker.setDescription(String.valueOf(steps) + " selection step" + (steps == 1 ? "" : "s") + ", " + formatSize(stats.getShallowSize()) + " shallow size" + deepSizeDescription);

    tracker.setSelected(deepSizeAvailable);
  }

  @Override
  protected boolean isLiveSession() {
    return getFrontend().getSessionController().isSessionFlag();
  }

  /**
   * The inspection action works on selectionActions, which the constructor has already made.
   */
  @Override
  protected void createActions()
  {
    super.createActions();
    this.refreshButton = new RefreshAction(this);
    this.inspectionAction = new InspectionAction(this.selectionActions);
    this.filterAction = new FilterAction(this);
  }

  /**
   * The filter check box's model is kept in filterModel and shared with the toolbar toggle, so
   * both show one state; fillToolBar reads filterModel, which this method sets.
   */
  @Override
  protected void fillMenu(MenuBuilder menuModel)
  {
    super.fillMenu(menuModel);

    menuModel.addAction(this.refreshButton, MenuBuilder.VIEW_GROUP);
    menuModel.addSeparator(MenuBuilder.VIEW_GROUP);
    menuModel.addAction(this.selectionActions.getBackAction(), MenuBuilder.VIEW_GROUP);
    menuModel.addAction(this.selectionActions.getForwardAction(), MenuBuilder.VIEW_GROUP);
    menuModel.addSeparator(MenuBuilder.VIEW_GROUP);
    menuModel.addAction(this.inspectionAction, MenuBuilder.VIEW_GROUP);

    JCheckBoxMenuItem item = new JCheckBoxMenuItem(this.filterAction);
    menuModel.addItem(item, MenuBuilder.VIEW_GROUP);

    this.filterModel = item.getModel();
  }

  @Override
  protected void fillToolBar(MenuBuilder j)
  {
    super.fillToolBar(j);

    j.addButton(this.refreshButton, MenuBuilder.VIEW_GROUP);
    j.addSeparator(MenuBuilder.VIEW_GROUP);
    j.addButton(this.selectionActions.getBackAction(), MenuBuilder.VIEW_GROUP);
    j.addButton(this.selectionActions.getForwardAction(), MenuBuilder.VIEW_GROUP);
    j.addSeparator(MenuBuilder.VIEW_GROUP);
    j.addButton(this.inspectionAction, MenuBuilder.VIEW_GROUP);
    j.addToggleButton(this.filterAction, MenuBuilder.VIEW_GROUP).setModel(this.filterModel);
  }

  /**
   * The hint panel gets the refresh action, so createActions must have made it first.
   */
  @Override
  protected void createViews() {
    super.createViews();

    this.waitPanel = new HeapSnapshotPanel(this);
    this.hintPanel = new SnapshotHintPanel(this, this.refreshButton, getFrontend().getTriggerAction());
    this.walkerPanel = new WalkerPanel(this);
  }

  /**
   * These card names are the ones that showCard and onShow use.
   */
  @Override
  protected void addCards() {
    super.addCards();

    addCard(this.hintPanel, "hintCard");
    addCard(this.waitPanel, "waitCard");
    addCard(this.walkerPanel, "viewCard");
  }

  /**
   * This view listens for every heap result type and for progress notifications; trace status
   * messages go through a separate listener that calls onTraceStatus directly.
   */
  @Override
  protected void registerHandlers() {
    super.registerHandlers();

    SessionController controller = getProfileConnection();
    controller.addMessageListener(ObjectStats.class, this);
    controller.addMessageListener(HeapDataMessage.class, this);
    controller.addMessageListener(ClassEvent.class, this);
    controller.addMessageListener(InstanceListResult.class, this);
    controller.addMessageListener(ReferenceResult.class, this);
    controller.addMessageListener(ClassSummaryResult.class, this);
    controller.addMessageListener(ObjectTreeResult.class, this);
    controller.addMessageListener(ClassesResult.class, this);
    controller.addMessageListener(HeapSummaryResult.class, this);
    controller.addMessageListener(HeapItemsResult.class, this);
    controller.addMessageListener(DeepSizeSetResult.class, this);
    controller.addMessageListener(ObjectIdListEvent.class, this);
    controller.addMessageListener(PathBetweenResult.class, this);
    controller.addMessageListener(TraceStatusMessage.class, new MessageListener()
    {
      @Override
      public void messageReceived(ProfilerMessage message) {
        HeapWalkerView.this.onTraceStatus((TraceStatusMessage)message.getData());
      }
    });
    controller.addBackgroundListener(this);
  }

  @Override
  protected ViewPanelFactory createPanelFactory()
  {
    return new PanelFactory(this, this.refreshButton, getFrontend().getTriggerAction());
  }

  public MainPanel getAnalysis()
  {
    return getFrontend().getMainPanel();
  }

  /**
   * Stores or shows one result for the current set. A failed result is reported, and dispatching
   * continues. Types are matched by exact class, and results are dropped when the current set has
   * no view model. Instances, object trees, class statistics, heap summaries and object lists are
   * kept in the view model; references, class summaries and paths are only shown.
   */
  private void handleDataEvent(ProfilingData data) {
    if (data.isFailed()) {
      showCalculationError(data, "Error while calculating heap walker data");
    }

    synchronized (getLock()) {
      SetViewModel currentView = this.setViews.get(this.currentSet);
      if (currentView == null) {
        return;
      }
      if (data.getClass() == InstanceListResult.class) {
        InstanceListResult instanceList = (InstanceListResult)data;

        currentView.setInstances(instanceList);
        this.walkerPanel.showInstances(instanceList);
      }
      else if (data.getClass() == ReferenceResult.class) {
        ReferenceResult refs = (ReferenceResult)data;

        this.walkerPanel.showReferences(refs);
      }
      else if (data.getClass() == ClassSummaryResult.class) {
        ClassSummaryResult summary = (ClassSummaryResult)data;

        this.walkerPanel.showClassSummary(summary);
      }
      else if (data.getClass() == ObjectTreeResult.class) {
        ObjectTreeResult tree = (ObjectTreeResult)data;

        currentView.setObjectTree(tree);
        this.walkerPanel.showObjectTree(tree);
      }
      else if (data.getClass() == ClassesResult.class) {
        ClassesResult stats = (ClassesResult)data;
        currentView.setClassStats(stats);
        this.walkerPanel.showClassStats(stats);
      }
      else if (data.getClass() == HeapSummaryResult.class) {
        HeapSummaryResult summary = (HeapSummaryResult)data;
        currentView.setHeapSummary(summary);
        this.walkerPanel.showHeapSummary(summary);
      }
      else if (data.getClass() == HeapItemsResult.class) {
        // Object lists are shown only after the names missing from their items are resolved, which
        // happens later on the event thread when any are missing.
        final HeapItemsResult result = (HeapItemsResult)data;
        final List items = currentView.addObjectList(result);
        resolveObjectNames(items, new Runnable() {
          public void run() {
            HeapWalkerView.this.walkerPanel.showObjectList(items, result.getOffset(), result.hasMore());
          }
        });
      }
      else if (data.getClass() == PathBetweenResult.class) {
        this.walkerPanel.showPathBetween((PathBetweenResult)data);
      }
      else if (data.getClass() == DeepSizeSetResult.class) {
        // An out-of-memory answer leaves the stored sizes as they were; otherwise the sizes are
        // written into the set's statistics and the header is rewritten.
        DeepSizeSetResult deepSizeSet = (DeepSizeSetResult)data;
        if (deepSizeSet.isOutOfMemory()) {
          FrontendUi.showOutOfMemoryError();
        }
        else {
          currentView.getStats().setRetainedSize(deepSizeSet.getRetainedSize());
          currentView.getStats().setDeepSize(deepSizeSet.getDeepSize());
          updateHeader();
          this.walkerPanel.deepSizesChanged();
        }
      }
      else if (data.getClass() == ObjectIdListEvent.class) {
        // The ids are added to the view model, which returns the list result that is shown once
        // names are resolved.
        final List items = ((ObjectIdListEvent)data).getObjectIds();
        final SetViewModel.ListResult listResult = currentView.addObjectIds(items);
        resolveObjectNames(items, new Runnable() {
          public void run() {
            HeapWalkerView.this.walkerPanel.showObjectIds(listResult);
          }
        });
      }
    }
  }

  /**
   * Builds a set's description from its counts. For example, 5 instances of one class give "5
   * instances of" plus the class name from the object map, and 120 instances in 7 classes with 3
   * arrays of mixed types give "120 objects in 7 classes, 3 arrays". With tell set, the text is
   * wrapped as a full sentence; an empty set reads "no objects".
   */
  private String describeSet(ObjectStats stats, boolean tell) {
    StringBuilder sb = new StringBuilder();

    if (tell) {
      sb.append("A new object set has been created. It consists of ");
    }

    int instanceCount = stats.getInstanceCount();
    if (instanceCount > 0) {
      sb.append(instanceCount);

      if (stats.isSingleClass()) {
        sb.append(" instance");
        if (instanceCount > 1) {
          sb.append('s');
        }
        sb.append(" of ");
        sb.append(getAnalysis().getObjectMap().get(stats.getClassId()).getName());
      }
      else {
        sb.append(" objects in ");
        sb.append(stats.getClassCount());
        sb.append(" classes");
      }

    }

    int arrayCount = stats.getArrayCount();
    if (arrayCount > 0) {
      if (instanceCount > 0) {
        sb.append(", ");
      }
      sb.append(arrayCount);

      if (stats.isSingleArrayType()) {
        sb.append(" array");
        if (arrayCount > 1) {
          sb.append('s');
        }
        sb.append(" of type ");
        sb.append(stats.getArrayInfo().getDisplayName(getAnalysis().getObjectMap()));
      }
      else {
        sb.append(" arrays");
      }
    }

    if ((instanceCount == 0) && (arrayCount == 0)) {
      sb.append("no objects");
    }
    if (tell) {
      sb.append(".");
    }
    return sb.toString();
  }

  /**
   * Returns the prompt flag of the heap walker selection settings, and false without a session
   * config; selectAction shows its dialog only when it is true.
   */
  private boolean hasPrimitiveData() {
    SessionConfig sessionConfig = getFrontend().getSessionConfig();
    if (sessionConfig != null) {
      SshConfig sshConfig = sessionConfig.getHeapWalkerSelectionSettings();
      return sshConfig.isPromptEnabled();
    }
    return false;
  }

  /**
   * Turns the prompt off and saves the application context so that the change is stored.
   */
  private void clearSnapshotFlag()
  {
    SessionConfig sessionConfig = getFrontend().getSessionConfig();
    if (sessionConfig != null) {
      SshConfig sshConfig = sessionConfig.getHeapWalkerSelectionSettings();
      sshConfig.setPromptEnabled(false);

      AppContext.getInstance().save();
    }
  }

  /**
   * Forgets every set and view model and starts a new SelectionTracker with the current detail
   * flag; after this setViews is empty, which makes the next arriving set the base set.
   */
  private void resetViews() {
    this.selectionActions.clear();

    this.setViews.clear();

    this.walkerPanel.reset();

    this.setTracker = new SelectionTracker(this.detailed, this);
    this.lastAction = null;
    this.discardPending = false;
    this.currentGroups = null;
    this.currentSet = null;
  }

  /**
   * Needs a session config; the filter toggle follows the settings' filter flag.
   */
  private void syncSelectionState() {
    this.filterModel.setSelected(getFrontend().getSessionConfig().getHeapWalkerSelectionSettings().isFilterEnabled());
  }

  private SessionController getProfileConnection() {
    return getFrontend().getSessionController();
  }

  /**
   * Takes one queued entry per call and leaves the rest for the next call; an empty queue ends the
   * external selection and shows the view card. pendingSelections must not be null here.
   */
  final void processNextSelection() {
    if (this.pendingSelections.size() == 0) {
      this.pendingSelections = null;
      showViewCard();
      return;
    }

    Object selection = this.pendingSelections.removeFirst();

    if ((selection instanceof ClassSelection)) {
      ClassSelection classSelection = (ClassSelection)selection;

      // The classes are copied into a PackageGroup array; System.arraycopy checks each element's
      // runtime type and throws ArrayStoreException for any element that is not a PackageGroup.
      if (classSelection.elementType == ElementType.PACKAGE) {
        PackageGroup[] groups = new PackageGroup[classSelection.classes.length];
        System.arraycopy(classSelection.classes, 0, groups, 0, classSelection.classes.length);
        this.walkerPanel.selectPackages(groups);
      }
      else if (!this.walkerPanel.selectClasses(classSelection.classes)) {
        String title = classSelection.classes.length == 1 ? classSelection.classes[0].getDisplayName(getAnalysis().getObjectMap()) : "the selected classes";

        FrontendUi.showMessage(getFrontend().getMainWindow(), "No objects of " + title + "\n could be found in the heap snapshot.", null, 2);

        this.pendingSelections = null;
        showViewCard();
      }
    }
    else if ((selection instanceof FilteredObjectSelection)) {
      // Filtered and selected object entries carry the grouping that was copied when they were
      // queued.
      FilteredObjectSelection filteredSelection = (FilteredObjectSelection)selection;
      this.walkerPanel.selectFiltered(filteredSelection.filter, filteredSelection.elementType, filteredSelection.grouping, filteredSelection.flag);
    }
    else if ((selection instanceof SelectedObjectSelection)) {
      SelectedObjectSelection objectSelection = (SelectedObjectSelection)selection;
      if (objectSelection.flag)
        this.walkerPanel.selectObjectsInclusive(objectSelection.filter, objectSelection.elementType, objectSelection.grouping);
      else {
        this.walkerPanel.selectObjects(objectSelection.filter, objectSelection.elementType, objectSelection.grouping);
      }

    }
    else if ((selection instanceof MonitorSelection)) {
      MonitorSelection monitorSelection = (MonitorSelection)selection;
      this.walkerPanel.selectObject(monitorSelection.objectId, monitorSelection.tag, monitorSelection.description);
    }
    else if ((selection instanceof ControlSelection)) {
      this.walkerPanel.getObjectView().expandSelection();
    }
  }

  /**
   * A missing but available name is resolved at once on the calling thread, because resolveNames
   * passes no callback.
   */
  public String getObjectName(HeapObject heapItem)
  {
    if ((heapItem.getName() == null) && (heapItem.isNameAvailable())) {
      resolveNames(Collections.singletonList(heapItem));
    }
    return heapItem.getName();
  }

  public void resolveNames(List<HeapObject> items) {
    resolveObjectNames(items, null);
  }

  /**
   * Only items whose name is available but not yet set are looked up, by object id; if two items
   * share an id, the map keeps the later one. With a callback, the names are applied and the
   * callback is run later on the event thread, the callback under the lock; without one, the names
   * are applied at once. When nothing needs resolving, the callback runs at once on the calling
   * thread.
   */
  public void resolveObjectNames(List<HeapObject> items, final Runnable callback) {
    final List ids = new ArrayList();
    final Map idToHeapItem = new HashMap(items.size());
    for (HeapObject item : items) {
      if ((item.isNameAvailable()) && (item.getName() == null)) {
        long oid = item.getObjectId();
        ids.add(Long.valueOf(oid));
        idToHeapItem.put(oid, item);
      }
    }

    if (ids.size() > 0) {
      if (callback != null)
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            HeapWalkerView.this.applyNames(ids, idToHeapItem);
            synchronized (HeapWalkerView.this.getLock()) {
              callback.run();
            }
          }
        });
      else
        applyNames(ids, idToHeapItem);
    }
    else if (callback != null)
      callback.run();
  }

  /**
   * Ids the session controller returns no name for keep their null name, and returned keys without
   * a matching item are skipped.
   */
  private void applyNames(List<Long> ids, Map<Long, HeapObject> idToHeapItem)
  {
    Map<?, ?> nameMap = getFrontend().getSessionController().resolveStrings(ids);
    for (Map.Entry<?, ?> mapEntry : nameMap.entrySet()) {
      HeapObject item = idToHeapItem.get(mapEntry.getKey());
      if (item != null) {
        item.setName((String)mapEntry.getValue());
      }
    }
  }

  /**
   * The data session is stopped first. A step in progress is cancelled and the current set's view
   * comes back; otherwise the current view model, or the empty placeholder, refreshes itself.
   */
  public void handleRefresh() {
    getProfileConnection().stopDataSession();

    if (this.historyMode) {
      this.walkerPanel.cancelSelection();

      this.setTracker.onReset();
      restoreView();
    }
    else {
      SetViewModel view = getCurrentView();
      view.refresh();
    }
  }

  public boolean canRefresh() {
    return getProfileConnection().isRecording();
  }

  /**
   * Offline clients count as loading and are never detailed; otherwise both flags come from the
   * client.
   */
  public void applyClientInfo(ClientInfo clientInfo) {
    this.snapshotMode = clientInfo.isOffline();

    if (this.snapshotMode) {
      setLoading(true);
      this.detailed = false;
    }
    else {
      setLoading(clientInfo.isDiscardPending());
      this.detailed = clientInfo.isDetailed();
    }
  }

  /**
   * An object as the views name it: its class and id, then its name (a string's text …) if it has
   * one; local uses only a name already known, else the name is resolved first.
   */
  public String getDisplayName(HeapObject object, boolean local) {
    // For example, class name C, id 0x1a2b and name abc give "C (0x1a2b) abc"; with local set the
    // name is only read, so no lookup happens.
    StringBuilder sb = new StringBuilder(object.getClassName()).append(' ').append(formatObjectIdBracketed(object));
    String name = local ? object.getName() : getObjectName(object);
    if (name != null) {
      sb.append(' ').append(name);
    }
    return sb.toString();
  }

  public String formatObjectIdBracketed(HeapObject item) {
    return formatObjectId(item, true);
  }

  /**
   * For the id 0x1000000ff, the full form gives "0x1000000ff"; otherwise the cast to int keeps the
   * low 32 bits and gives "0xff". Parentheses wrap the result as "(0xff)".
   */
  public String formatObjectId(HeapObject item, boolean parentheses) {
    StringBuilder sb = new StringBuilder();
    if (parentheses) {
      sb.append('(');
    }

    sb.append("0x");
    // the full 64-bit id is shown only when the session reports 8, otherwise the lower 32 bits
    if (getFrontend().getSessionController().getRemoteStatus() == 8)
      sb.append(Long.toHexString(item.getObjectId()));
    else {
      sb.append(Integer.toHexString((int)item.getObjectId()));
    }

    if (parentheses) {
      sb.append(')');
    }

    return sb.toString();
  }

  /** The frames of the thread down to the depth (getStackFrames), as the reference tree's GC root nodes read them. */
  public List<InvocationNode> getFrames(long threadId, int depth) {
    return getStackFrames(threadId, depth);
  }

  /**
   * Frames come only from the snapshot task; without one the result is null.
   */
  public List<InvocationNode> getStackFrames(long objectId, int age) {
    if (this.snapshotTask != null) {
      return this.snapshotTask.getStackFrames(objectId, age);
    }
    return null;
  }

  /**
   * Accepts only recorded states that have a heap dump.
   */
  @Override
  public boolean accepts(SnapshotLoader.RecordedState state) {
    return state.hasHeapDump();
  }

  @Override
  public SettingsView getSettingsView()
  {
    return getInspectionPanel();
  }

  @Override
  public ViewHost getContainer() {
    return getHost();
  }

  /**
   * The element type of an external selection entry; ClassSelection may change it after
   * construction.
   */
  private class SelectionBase
  {
    protected ElementType elementType;

    private SelectionBase(ElementType elementType)
    {
      this.elementType = elementType;
    }
  }

  /**
   * A single object found by a monitor or control reference; processNextSelection passes its three
   * fields to the walker panel's selectObject.
   */
  private class MonitorSelection
  {
    private long objectId;
    private long tag;
    private String description;

    private MonitorSelection(long objectId, long tag, String description)
    {
      this.objectId = objectId;
      this.tag = tag;
      this.description = description;
    }
  }

  /**
   * Marks that the object view's selection is to be expanded after the previous entry.
   */
  private class ControlSelection
  {
    private ControlSelection()
    {
    }
  }

  /**
   * Keeps its own GroupingOptions, filled by copyFrom from the event's options, for the entry to
   * use when it is processed.
   */
  private abstract class GroupingSelection extends HeapWalkerView.SelectionBase
  {
    protected final GroupingOptions grouping;

    public GroupingSelection(ElementType groups, GroupingOptions grouping)
    {
      super(groups);
      this.grouping = new GroupingOptions().copyFrom(grouping);
    }
  }

  /**
   * The flag chooses selectObjectsInclusive over selectObjects.
   */
  private class SelectedObjectSelection extends HeapWalkerView.GroupingSelection
  {
    private FilterChoice filter;
    private boolean flag;

    private SelectedObjectSelection(ElementType groups, GroupingOptions grouping, FilterChoice choice, boolean deep)
    {
      super(groups, grouping);
      this.filter = choice;
      this.flag = deep;
    }
  }

  /**
   * The flag is handed to selectFiltered as its last argument.
   */
  private class FilteredObjectSelection extends HeapWalkerView.GroupingSelection
  {
    private FilterChoice filter;
    private boolean flag;

    private FilteredObjectSelection(ElementType groups, GroupingOptions grouping, FilterChoice choice, boolean action)
    {
      super(groups, grouping);
      this.filter = choice;
      this.flag = action;
    }
  }

  /**
   * A PACKAGE selection stays one only if every entry is a PackageRef; any other entry turns it
   * into a CLASS selection.
   */
  private class ClassSelection extends HeapWalkerView.SelectionBase
  {
    private ClassRef[] classes;

    private ClassSelection(ElementType groups, ClassRef[] classes)
    {
      super(groups);

      if (groups == ElementType.PACKAGE) {
        for (ClassRef clazz : classes)
          if (!(clazz instanceof PackageRef))
          {
            this.elementType = ElementType.CLASS;
            break;
          }
      }
      this.classes = classes;
    }
  }

  /**
   * The labels are what toString returns, so they are the texts of the command links in
   * selectFromEvent.
   */
  private static enum SelectionTarget
  {
    CURRENT("Show in current heap dump"), NEW("Show in new heap dump");

    private String label;

    private SelectionTarget(String label) { this.label = label; }

    public String toString()
    {
      return this.label;
    }
  }
}
