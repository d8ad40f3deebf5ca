/*
 * Groups the monitor and lock views behind one recording action and two freeze toggles, and
 * answers ViewContainer queries from them. createComponents builds the three actions, initPanels
 * builds the five panels and adds four of them to the session controller as state listeners, and
 * unregisterPanels adds all five through addPanel. Session events switch the actions on only
 * outside snapshot mode. A config change switches them off and clears the active-recording flag,
 * and TraceStatusMessage data is passed to the recording action.
 */
package com.zendeno.frontend.j;

import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.views.monitors.actions.MonitorRecordingAction;
import com.zendeno.frontend.views.monitors.panels.MonitorStatusPanel;
import com.zendeno.frontend.views.monitors.panels.MonitorTablePanel;
import com.zendeno.frontend.monitors.statistics.MonitorUsageStatisticsPage;
import com.zendeno.frontend.monitors.views.CurrentMonitorsView;
import com.zendeno.frontend.monitors.views.MonitorHistoryView;
import com.zendeno.frontend.views.recording.actions.ViewToggleAction;
import com.zendeno.frontend.views.ViewContainer;
import com.zendeno.frontend.views.common.actions.FreezeViewAction;
import com.zendeno.frontend.views.monitors.threads.ThreadSelectionView;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.table.TableSection;
import com.welneria.framework.gui.viewselector.ViewItem;

import javax.swing.Icon;

public class MonitorsView extends AbstractProfilerView implements MessageListener, ViewContainer {
  private static final String viewId = "zendeno.views.monitors";
  public static final String title = "Monitors & locks";
  private static final Icon icon16 = FrontendUi.loadImage("monitors_16.png"); 
  private static final Icon icon32 = FrontendUi.loadImage("monitors_32.png"); 
  /**
   * Panel fields stay null until initPanels runs.
   */
  private MonitorStatusPanel statusPanel;
  private MonitorTablePanel monitorTable;
  private CurrentMonitorsView lockPanel;
  private MonitorHistoryView contentionPanel;
  private MonitorUsageStatisticsPage filterPanel;
  /**
   * Recording action, returned by both getMonitorTree and getRecordAction; ActionManager registers
   * it through getMonitorTree.
   */
  private MonitorRecordingAction monitorTree;
  /**
   * monitorAction serves as the history freeze action and lockAction as the current-monitors
   * freeze action; both stay null until createComponents.
   */
  private ViewToggleAction monitorAction, lockAction;
  
  public MonitorsView(FrontendWindow frontend) {
    super(frontend, defaultState);
    setTitle(title);
    frontend.getSessionController().addMessageListener(TraceStatusMessage.class, this);
  }

  @Override
  public Icon getIcon(boolean large) {
    // large selects the 32-pixel icon and otherwise the 16-pixel one.
    return large ? icon32 : icon16;
  }

  public MonitorTablePanel getMonitorTable() {
    return monitorTable;
  }

  public MonitorHistoryView getContentionPanel() {
    return contentionPanel;
  }
  
  public ViewToggleAction getMonitorAction() {
    return monitorAction;
  }
  
  public void setMonitorAction(ViewToggleAction monitorAction) {
    this.monitorAction = monitorAction;
  }
  
  public ViewToggleAction getLockAction() {
    return lockAction;
  }
  
  public void setLockAction(ViewToggleAction lockAction) {
    this.lockAction = lockAction;
  }

  @Override
  public String getViewId() {
    return viewId;
  }
  
  public MonitorRecordingAction getMonitorTree() {
    return monitorTree;
  }

  /*
   * The group is the container of its monitor views (ViewContainer): the session, their models,
   * the recording action and the freeze actions (lockAction for the current monitors,
   * monitorAction for the history).
   */

  @Override
  public SessionController getSession() {
    return getFrontend().getSessionController();
  }

  @Override
  public ModelFactory getViewModelFactory() {
    // Each call returns a new factory, and each create call a new ViewModel.
    return new ModelFactory() {
      @Override
      public DetailColumn<FrontendWindow> create() {
        return new ViewModel();
      }
    };
  }

  @Override
  public ModelHolder getModelHolder() {
    // getProvider is read each time getModel is called, not when the holder is made.
    return new ModelHolder() {
      @Override
      public DetailColumn<FrontendWindow> getModel() {
        return getProvider();
      }
    };
  }

  @Override
  public MonitorRecordingAction getRecordAction() {
    return monitorTree;
  }

  @Override
  public FreezeViewAction getCurrentFreezeAction() {
    return lockAction;
  }

  @Override
  public FreezeViewAction getHistoryFreezeAction() {
    return monitorAction;
  }

  @Override
  public MonitorHistoryView getHistoryView() {
    return contentionPanel;
  }

  /** The view of the group that shows the threads, null if it has none. */
  @Override
  public ThreadSelectionView getThreadSelectionView() {
    // Returns the first matching section in sectionList order.
    for (FilterSection<FrontendWindow> section : sectionList()) {
      if (section instanceof ThreadSelectionView)
        return (ThreadSelectionView) section;
    }
    return null;
  }

  /** The sidebar holds a table view in its TableSection: that section is selected for it. */
  @Override
  public void showView(ViewItem view) {
    // When several sections match, the last one wins; with no match, the view itself is selected.
    for (FilterSection<FrontendWindow> section : sectionList()) {
      if (section instanceof TableSection && ((TableSection) section).getView() == view)
        view = section;
    }
    getFrontend().getMainPanel().getSidebar().selectItem(view);
  }

  /** Live sessions record and freeze; snapshots only show. */
  @Override
  public void refreshActions() {
    // Each toggle gets update() after setEnabled; notifySnapshotOpened applies the same rule.
    boolean live = !getFrontend().getSessionController().isSnapshotMode();
    monitorTree.setEnabled(live);
    monitorAction.setEnabled(live);
    monitorAction.update();
    lockAction.setEnabled(live);
    lockAction.update();
  }
  
  @Override
  public synchronized void onEvent(ProfilerMessage context) {
    ProfilingData data = context.getData();
    if (data instanceof TraceStatusMessage)
      updateMonitors((TraceStatusMessage) data);
  }
  
  private void updateMonitors(TraceStatusMessage status) {
    monitorTree.applyTraceStatus(status.getTraceKind(), status.getTraceStatus());
  }

  
  @Override
  public void notifySessionStopped() {
    // The superclass is notified first, then the recording action.
    super.notifySessionStopped();
    monitorTree.onSessionStopped();
  }
  
  @Override
  public void notifySnapshotOpened() {
    super.notifySnapshotOpened();
    boolean snapshot = getFrontend().getSessionController().isSnapshotMode();
    monitorTree.setEnabled(!snapshot);
    monitorAction.setEnabled(!snapshot);
    monitorAction.update();
    lockAction.setEnabled(!snapshot);
    lockAction.update();
  }
  
  @Override
  public void notifyConfigChanged() {
    super.notifyConfigChanged();
    // All three actions are switched off and the action's recording-active flag is cleared.
    monitorAction.setEnabled(false);
    lockAction.setEnabled(false);
    monitorTree.setEnabled(false);
    
    monitorTree.setRecordingActive(false); 
  }
  
  @Override
  public void notifyRefreshed() {
    super.notifyRefreshed();
    // If the action still records after a refresh, the session controller is asked again to record
    // monitors.
    if (monitorTree.isRecording())
      getFrontend().getSessionController().setRecordMonitors(true);
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    // The actions are built after super.createComponents; the refresh and notify methods
    // dereference them, so they must not run before this.
    monitorTree = new MonitorRecordingAction(getFrontend());
    monitorAction = new ViewToggleAction(this);
    lockAction = new ViewToggleAction(this);
  }

  @Override
  protected void initPanels() {
    super.initPanels();

    statusPanel = new MonitorStatusPanel(this);
    monitorTable = new MonitorTablePanel(this);
    lockPanel = new CurrentMonitorsView(this);
    contentionPanel = new MonitorHistoryView(this);
    filterPanel = new MonitorUsageStatisticsPage(this);
    
    SessionController sessionController = getFrontend().getSessionController();
    // Only four panels are registered as state listeners, each cast to TraceAware; the statistics
    // page is not registered.
    sessionController.addStateListener((TraceAware) statusPanel);
    sessionController.addStateListener((TraceAware) monitorTable);
    sessionController.addStateListener((TraceAware) lockPanel);
    sessionController.addStateListener((TraceAware) contentionPanel);
  }

  @Override
  protected void unregisterPanels() {
    super.unregisterPanels();
    
    // All five panels are added in this order: status, current monitors, table, history,
    // statistics.
    addPanel(statusPanel);
    addPanel(lockPanel);
    addPanel(monitorTable);
    addPanel(contentionPanel);
    addPanel(filterPanel);
  }
  
  @Override
  public void onProfileDataWithTime(SnapshotInfo snapshot, ZendeNoConnection connection) {
    super.onProfileDataWithTime(snapshot, connection);
    // The superclass handles the data first, then the monitor table is updated with the snapshot.
    monitorTable.updateData(snapshot);
  }
}
