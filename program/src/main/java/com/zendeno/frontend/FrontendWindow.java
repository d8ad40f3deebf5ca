/*
 * Runs one profiler window: it holds the session shown in the window, the SessionController that
 * connects to a JVM or opens a snapshot file, and the menus, tool bar, main panel and status bar
 * built around them. Requests from the menus, the start center, the recent snapshots list or an
 * IDE go through loadSession or openSnapshot. Each of these first asks resolveTargetWindow whether
 * to use this window, a new window or nothing, then stops the current connection, installs a new
 * SessionConfig in session and pendingSession, and lets the controller connect or load. A failed
 * load ends in resetSessionState, which clears both session fields and turns the session actions
 * off. closeSession may offer to save the session before it disconnects, and
 * applyProfilingSettings decides whether changed settings go to a running JVM now or at its next
 * start.
 */
package com.zendeno.frontend;

import com.sun.tools.attach.AttachNotSupportedException;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.KeyUtil;
import com.welneria.framework.gui.MenuAction.SubMenu;
import com.welneria.framework.gui.ProgressDialog;
import com.welneria.framework.gui.WaitRunner;
import com.welneria.framework.gui.WindowTarget;
import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.commandlink.CommandLink;
import com.welneria.framework.gui.commandlink.CommandLinkModel;
import com.welneria.framework.gui.filechooser.CheckBoxOption;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.gui.store.EntryStore;
import com.welneria.framework.gui.recent.RecentFilesMenu;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.toolbar.ToolBarSection;
import com.welneria.framework.gui.viewselector.ViewSelector;
import com.zendeno.attach.JvmProcess;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.session.FileFormat;
import com.zendeno.core.profiling.settings.DynamicInstrumentationPolicy;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.console.ConsoleView;
import com.zendeno.frontend.actions.AddBookmarkAction;
import com.zendeno.frontend.actions.AttachAction;
import com.zendeno.frontend.actions.CompareSnapshotsAction;
import com.zendeno.frontend.actions.ConvertSnapshotAction;
import com.zendeno.frontend.actions.ExportSnapshotAction;
import com.zendeno.frontend.actions.ExportViewAction;
import com.zendeno.frontend.actions.ThreadDumpAction;
import com.zendeno.frontend.actions.ViewSettingsAction;
import com.zendeno.frontend.actions.ConfigureRecordingProfilesAction;
import com.zendeno.frontend.actions.EditBookmarksAction;
import com.zendeno.frontend.actions.EnableTriggerGroupsAction;
import com.zendeno.frontend.actions.ExportSessionSettingsAction;
import com.zendeno.frontend.actions.IdeIntegrationsAction;
import com.zendeno.frontend.actions.ImportSessionSettingsAction;
import com.zendeno.frontend.actions.OpenSessionAction;
import com.zendeno.frontend.actions.OpenSnapshotAction;
import com.zendeno.frontend.actions.RequestTrackingAction;
import com.zendeno.frontend.actions.ResetAction;
import com.zendeno.frontend.actions.RunGarbageCollectorAction;
import com.zendeno.frontend.actions.SaveHprofSnapshotAction;
import com.zendeno.frontend.actions.SaveRecordingsAsProfileAction;
import com.zendeno.frontend.actions.SaveSnapshotAction;
import com.zendeno.frontend.actions.ShowGlobalFiltersAction;
import com.zendeno.frontend.actions.StopAction;
import com.zendeno.frontend.actions.ToggleSessionAction;
import com.zendeno.frontend.actions.TriggersAction;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.base.SectionWindow;
import com.zendeno.frontend.base.StatusModel;
import com.zendeno.frontend.base.actions.AttachAndLoadAction;
import com.zendeno.frontend.base.actions.CloseAction;
import com.zendeno.frontend.base.actions.HelpAction;
import com.zendeno.frontend.base.actions.IntegrationWizardAction;
import com.zendeno.frontend.base.actions.NewSessionAction;
import com.zendeno.frontend.base.actions.StartCenterAction;
import com.zendeno.frontend.detail.DetailDialog;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.base.detail.ProfilingChangeEvent;
import com.zendeno.frontend.base.detail.ProfilingChangeListener;
import com.zendeno.frontend.detail.action.DockViewAction;
import com.zendeno.frontend.dialogs.LoadInfoDialog;
import com.zendeno.frontend.dialogs.WorkingSetHelper;
import com.zendeno.frontend.dialogs.settings.methods.ExceptionalMethodCheck;
import com.zendeno.frontend.script.ScriptCompileChecker;
import com.zendeno.frontend.ide.integration.IdeCommunicator;
import com.zendeno.frontend.j.ActionManager;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.startcenter.AttachType;
import com.zendeno.frontend.startcenter.OpenSessionDialog;
import com.zendeno.frontend.startcenter.StartCenterDialog;
import com.zendeno.frontend.status.StatusListener;
import com.zendeno.frontend.views.navigation.NavigationActions;
import com.zendeno.frontend.views.SnapshotView;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigProvider;
import com.zendeno.session.SettingsListener;
import com.zendeno.session.messages.MessageId;
import com.zendeno.session.method.SimpleMethodSpec;
import com.zendeno.session.types.JavaVersion;
import com.zendeno.session.types.JdkMode;
import com.zendeno.session.types.SessionType;
import com.zendeno.session.types.SyncMode;
import com.zendeno.session.triggers.Trigger;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;
import com.zendeno.integrations.protocol.LoadSnapshotRequest;
import com.zendeno.integrations.protocol.ProfilingRequest;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Serves as the SessionConfigProvider of the application context by returning the session field.
 * registerWindowListeners adds the window to the context's providers, and closeSession(true)
 * removes it again.
 */
public class FrontendWindow extends SectionWindow implements SessionConfigProvider
{
  /**
   * Static, so every window's snapshot chooser shares this check box and its state carries over
   * from one dialog to the next; resetCustomizeAnalysis clears it.
   */
  private static CheckBoxOption customizeAnalysisItem = new CheckBoxOption("Customize analysis", false);

  /**
   * Static and shared like customizeAnalysisItem; resetCustomizeAnalysis does not touch it, so its
   * state stays as last chosen.
   */
  private static CheckBoxOption deobfuscateItem = new CheckBoxOption("Deobfuscate", false);
  /**
   * Made in createComponents; most methods dereference it without a null test, so they may only
   * run after the components are built.
   */
  private SessionController sessionController;

  /**
   * Created on the first call of getDataController, from the session controller that exists at
   * that time.
   */
  private DataController dataController;
  /**
   * Null while the window shows neither a session nor a snapshot; hasSession, getSessionIndex,
   * getSessionCount and the settings-listener methods test it, while methods such as
   * writeExportHeader, setSessionName and showTriggerGroups expect it set. loadSession and
   * openSnapshot fill it; resetSessionState clears it.
   */
  com.zendeno.session.SessionConfig session;
  /**
   * After loadSession or openSnapshot this is the same object as session; after an "Apply now" in
   * applyProfilingSettings, or resetSettingsSession outside snapshot mode, it is a separate copy
   * restored from session's saved state.
   */
  private com.zendeno.session.SessionConfig pendingSession;
  /**
   * Recorded by loadSession after its connect attempts, whether they succeeded or not, together
   * with lastSessionIndex.
   */
  private String lastSessionName;
  private int lastSessionIndex;
  private OpenSessionAction loadSessionAction;
  private SaveSnapshotAction saveSnapshotAction;
  private OpenSnapshotAction reopenAction;
  private IdeIntegrationsAction helpAction;
  private ExportSessionSettingsAction startCenterAction;
  private ImportSessionSettingsAction optionsAction;
  private AttachAction attachAction;
  private CloseAction exitAction;
  private ToggleSessionAction startAction;
  private SaveHprofSnapshotAction snapshotAction;
  private RunGarbageCollectorAction memoryDumpAction;
  private AddBookmarkAction threadDumpAction;
  private ConsoleView consoleView;
  private StartCenterAction showStartCenterAction;
  private AttachAndLoadAction attachAndLoadAction;
  private NavigationActions navigationActions;
  private EditBookmarksAction analyzeAction;
  private ShowGlobalFiltersAction reportAction;
  private TriggersAction profilingStartAction;
  private EnableTriggerGroupsAction profilingStopAction;
  private RequestTrackingAction resumeAction;
  private ConfigureRecordingProfilesAction pauseAction;
  private SaveRecordingsAsProfileAction triggerAction;
  private StopAction stopAction;
  private ResetAction resetAction;
  private NewSessionAction newSessionAction;
  private IntegrationWizardAction serverWizardAction;
  private IntegrationWizardAction remoteWizardAction;
  private IntegrationWizardAction ideWizardAction;
  private IntegrationWizardAction offlineWizardAction;
  private IntegrationWizardAction moreWizardsAction;
  private HelpAction windowHelpAction;
  private ConvertSnapshotAction convertSnapshotAction;
  private ExportSnapshotAction exportSnapshotAction;
  private CompareSnapshotsAction compareSnapshotsAction;
  private ViewSettingsAction viewSettingsAction;
  private ExportViewAction exportAction;
  private ThreadDumpAction realThreadDumpAction;
  private DetailDialog detailDialog;
  private SnapshotView snapshotView;
  private MainPanel mainPanel;
  private StatusBar statusBar;
  private ActionManager overviewPanel;
  private OpenSessionDialog attachDialog;
  /**
   * Kept so closeSession can destroy the started process, which it does only when the application
   * is exiting.
   */
  private Process sessionProcess;
  private StatusListener statusListener;
  private LoadInfoDialog exceptionDialog;
  private IdeCommunicator requestCallback;
  /**
   * Set by startProfiling or by a successful loadSnapshot; getExternalKey reads it, and
   * clearRequests empties it together with requestCallback and pendingRequest.
   */
  private AbstractProfilingRequest currentRequest;
  /**
   * Set only by startProfiling and cleared again by loadSession, by a start that was not local,
   * and by clearRequests.
   */
  private AbstractProfilingRequest pendingRequest;
  /**
   * True only while closeSession runs; during that time getExternalKey returns null and
   * hasChangeListeners returns true.
   */
  private boolean saving;
  /**
   * Unchecks the shared "Customize analysis" option for every window's snapshot chooser.
   */
  public static void resetCustomizeAnalysis()
  {
    customizeAnalysisItem.setChecked(false);
  }

  /**
   * A HashSet, so adding the same listener twice keeps one entry and notifyListeners reaches
   * listeners in no fixed order. lastActivatedTime is written by the window listener of
   * registerWindowListeners.
   */
  private Set<ProfilingChangeListener> changeListeners = new HashSet<ProfilingChangeListener>(); private EditBookmarksView sessionWizard; private TriggerGroupDialog triggerGroupDialog; private long lastActivatedTime;
  /**
   * The saver first offers the file to FrontendApplication.isSnapshotAlreadyOpen and only then opens
   * it in this window. If both fail, the entry is removed from the snapshot store so the recent
   * list does not keep offering a file that cannot be opened.
   */
  private EntryStore recentSnapshotsMenu = SnapshotStore.createListener(new SnapshotStore.SnapshotSaver() {
    @Override
    public void save(File snapshotFile, SnapshotInfo searchSpecs) {
      if (!FrontendApplication.isSnapshotAlreadyOpen(snapshotFile, FrontendWindow.this) && !FrontendWindow.this.openSnapshot(snapshotFile, false, searchSpecs != null, searchSpecs, false))
        SnapshotStore.deleteSnapshot(snapshotFile); 
    } } );

  /**
   * The flag is passed straight to the inherited initFrame.
   */
  public FrontendWindow(boolean snapshotFrame) { initFrame(snapshotFrame); }

  public FrontendWindow() {
    // A plain window, not a snapshot frame.
    this(false);
  }

  /**
   * Null until an IDE request has started a session or loaded a snapshot here, and null again
   * after clearRequests.
   */
  public IdeCommunicator getRequestCallback() {
    return requestCallback;
  }

  public ActionManager getOverviewPanel() {
    return overviewPanel;
  }

  @Override
  public Icon getFrameIcon() {
    return FrontendUi.appIcon16;
  }

  @Override
  public List<? extends Image> getFrameImages() {
    return FrontendUi.appIcons;
  }

  public StatusBar getStatusBar() {
    return statusBar;
  }

  @Override
  public void updateStatusBar(DockViewAction viewAction, FilterSection section) {
    // The base class updates first, then the status bar shows the same section.
    super.updateStatusBar(viewAction, section);
    this.statusBar.showSection(section);
  }

  /**
   * Milliseconds as from System.currentTimeMillis, or 0 after the window lost focus to one of its
   * own modal dialogs.
   */
  public long getLastActivatedTime() {
    return lastActivatedTime;
  }

  public int getSessionIndex() {
    // A window without a session reports index 0, and getSessionCount likewise reports 0.
    if (this.session == null) {
      return 0;
    }
    return this.session.getIndex();
  }

  public int getSessionCount() {
    if (this.session == null) {
      return 0;
    }
    return this.session.getCount();
  }

  @Override
  public void addSessionItem(FilterSection section) {
    // The section must implement SettingsListener, or the cast throws ClassCastException; without
    // a session nothing is registered.
    if (this.session != null)
      this.session.addSettingsListener((SettingsListener)section); 
  }

  @Override
  public void removeSessionItem(FilterSection section) {
    // Mirrors addSessionItem; without a session nothing is removed.
    if (this.session != null)
      this.session.removeSettingsListener((SettingsListener)section); 
  }

  public SessionController getSessionController() {
    return this.sessionController;
  }

  /** The count of samples the MBean view keeps: all, as the telemetry overview keeps them. */
  public int getMBeanSampleCount() {
    return getMainPanel().getCapacity();
  }

  /** The session controller, as the live allocation tree names its connection. */
  public SessionController getConnection() {
    return getSessionController();
  }

  /**
   * The console of the process that this window's session started, null if none.
   */
  public ConsoleView getConsoleView() {
    return this.consoleView;
  }

  public void setConsoleView(ConsoleView consoleView) {
    this.consoleView = consoleView;
  }

  /**
   * Shows the start center and carries out its choice in this window.
   */
  public StartCenterAction getStartCenterAction() {
    return this.showStartCenterAction;
  }

  /** The window opens and then shows its start center. */
  @Override
  public void openWithQuickstart() {
    open();
    // invokeLater defers the start center to a later turn of the event queue, so open() has
    // returned before it is shown; the action gets a null event.
    javax.swing.SwingUtilities.invokeLater(() -> showStartCenterAction.actionPerformed(null));
  }

  /**
   * Shows the start center on its quick attach tab.
   */
  public AttachAndLoadAction getAttachAndLoadAction() {
    return this.attachAndLoadAction;
  }

  /**
   * "Session Settings" (the attach action field), as the views' menus name it.
   */
  public AttachAction getSessionSettingsAction() {
    return this.attachAction;
  }

  /**
   * The window's frame (getFrame), as the views that place their messages over it name it.
   */
  public CustomFrame getMainWindow() {
    return getFrame();
  }

  /**
   * This window, for the views that reach it through their host.
   */
  public FrontendWindow getFrontendWindow() {
    return this;
  }

  /**
   * The session controller (getSessionController), as the analyses name it.
   */
  public SessionController getController() {
    return getSessionController();
  }

  /**
   * The settings of the window's session (getSessionConfig), as the call tree views read them.
   */
  public SessionConfig getSessionSettings() {
    return getSessionConfig();
  }

  /**
   * The settings of the window's session (getSessionConfig), as the custom telemetries dialog reads
   * whether they are read-only.
   */
  public SessionConfig getSessionInfo() {
    return getSessionConfig();
  }

  /**
   * The window that the profiling settings' messages open over (getFrame), as the probe panels pass
   * it to applyProfilingSettings.
   */
  public Window getProfilingSettings() {
    return getFrame();
  }

  /**
   * The type of the window's session as its number (the key of its SessionType: 1 application,
   * 2 remote attach, 6 local attach ...), 0 where the type is unknown.
   */
  public int getSessionType() {
    SessionType type = this.session != null ? this.session.getSessionType() : null;
    return type == null || type.getKey().isEmpty() ? 0 : Integer.parseInt(type.getKey());
  }

  /**
   * Registers the listener for the session's messages of the type (the session controller's
   * addMessageListener), as the thread selectors take the thread lists.
   */
  public void registerListener(Class<? extends ProfilingData> type, MessageListener listener) {
    getSessionController().addMessageListener(type, listener);
  }

  /**
   * Shows the filter views that are showing again (the main panel's refreshSections), once the
   * view filter has changed.
   */
  public void refreshFilterViews() {
    this.mainPanel.refreshSections();
  }

  /**
   * updateControlStates, as the views ask the window to follow a change of their state.
   */
  public void updateState() {
    updateControlStates();
  }

  /**
   * Delivers the probe telemetries' samples to their views; made on first use.
   */
  public DataController getDataController() {
    // Lazy creation reads getSessionController, so the first call must come after createComponents
    // has made the controller.
    if (this.dataController == null) {
      this.dataController = new DataController(getSessionController());
    }
    return this.dataController;
  }

  /**
   * Back and forward over the sidebar's views; made on first use, as the main panel asks for them
   * while it is built.
   */
  public NavigationActions getNavigationActions() {
    // createActions registers the back and forward actions of this same instance, so later callers
    // get the registered ones.
    if (this.navigationActions == null) {
      this.navigationActions = new NavigationActions(this);
    }
    return this.navigationActions;
  }

  public MainPanel getMainPanel() {
    return this.mainPanel;
  }

  /**
   * The window's main panel (getMainPanel), as the probe call tree names it.
   */
  public MainPanel getMainFrame() {
    return getMainPanel();
  }

  /** The session open in the window (its settings), null where none is. */
  public com.zendeno.session.Session getSession() {
    return getSessionConfig();
  }

  @Override
  public SessionConfig getSessionConfig() {
    return this.session;
  }

  /** The window's main panel (getMainPanel), which names the call graph table's nodes. */
  public MainPanel getNameResolver() {
    return getMainPanel();
  }

  /** The window's main panel (getMainPanel), whose classes the reference views resolve. */
  public MainPanel getHeapModel() {
    return getMainPanel();
  }

  /** The window's session settings (getSessionConfig), as the heap walker's renderers name them. */
  public SessionConfig getSettings() {
    return getSessionConfig();
  }

  public com.zendeno.session.SessionConfig getPendingSession() {
    return this.pendingSession;
  }

  public String getLastSessionName() {
    return this.lastSessionName;
  }

  public int getLastSessionIndex() {
    return this.lastSessionIndex;
  }

  public AbstractProfilingRequest getCurrentRequest() {
    return this.currentRequest;
  }

  public AbstractProfilingRequest getPendingRequest() {
    return this.pendingRequest;
  }

  public ToggleSessionAction getStartAction() {
    return this.startAction;
  }

  public AttachAction getAttachAction() {
    return this.attachAction;
  }

  public CloseAction getExitAction() {
    return this.exitAction;
  }

  public EditBookmarksAction getAnalyzeAction() {
    return this.analyzeAction;
  }

  public ShowGlobalFiltersAction getReportAction() {
    return this.reportAction;
  }

  public TriggersAction getProfilingStartAction() {
    return this.profilingStartAction;
  }

  public EnableTriggerGroupsAction getProfilingStopAction() {
    return this.profilingStopAction;
  }

  public RequestTrackingAction getResumeAction() {
    return this.resumeAction;
  }

  public SaveSnapshotAction getSaveSnapshotAction() {
    return this.saveSnapshotAction;
  }

  public SaveHprofSnapshotAction getTriggerAction() {
    return this.snapshotAction;
  }

  public RunGarbageCollectorAction getMemoryDumpAction() {
    return this.memoryDumpAction;
  }

  public AddBookmarkAction getSnapshotAction() {
    return this.threadDumpAction;
  }

  public StopAction getStopAction() {
    return this.stopAction;
  }

  public ResetAction getResetAction() {
    return this.resetAction;
  }

  public ConfigureRecordingProfilesAction getPauseAction() {
    return this.pauseAction;
  }

  public SaveRecordingsAsProfileAction getDetachAction() {
    return this.triggerAction;
  }

  @Override
  public void writeExportHeader(PrintWriter writer) {
    // Writes HTML table rows for an export header and reads this.session.getName(), so a session
    // must be open.
    writer.print("<tr>");
    writer.print("<td><b>Session:</b></td> ");
    writer.print("<td>");
    writer.print(this.session.getName());
    writer.print("</td></tr>\n");

    writer.print("<tr>");
    writer.print("<td><b>Time of export:</b></td> ");
    writer.print("<td>");
    // DateFormat.FULL (0) for both date and time, in the default locale, taken at the moment of
    // export.
    writer.print(DateFormat.getDateTimeInstance(0, 0).format(new Date()));
    writer.print("</td></tr>\n");

    // The JVM time row is left out while the status bar still shows "00:00".
    if (!this.statusBar.getJvmTime().equals("00:00")) {
      writer.print("<tr><td><b>JVM time:</b></td> ");
      writer.print("<td>");
      writer.print(this.statusBar.getJvmTime());
      writer.print("</td></tr>\n");
    }
  }

  @Override
  public boolean hasSession() {
    return (this.session != null);
  }

  @Override
  public <T extends DialogHost> boolean isAllowedForRecording(FilterProvider<T> filterProvider) {
    // Only TraceEventHandler providers are checked; every other provider is allowed. A handler is
    // refused, with a line on standard error naming the snapshot file, when the recorded state is
    // available and the handler accepts it.
    if (filterProvider instanceof TraceEventHandler) {
      SessionController controller = getSessionController();

      SnapshotLoader.RecordedState recState = controller.getHeapDumpInfo();
      if (recState.isAvailable() && ((TraceEventHandler)filterProvider).accepts(recState)) {
        System.err.println("No " + recState.getFailureReason() + " has been recorded in " + controller.getSnapshotFile().getName());
        return false;
      } 
    } 
    return true;
  }

  public void syncConfigFile() {
    // Reads the config file and sync mode before the test below, so session must be non-null even
    // when nothing is synchronized.
    final File configFile = AppContext.getInstance().getConfigFile();
    final SyncMode syncMode = this.session.getConfigSyncMode();
    Window rootWindow = CustomFrame.getFocusedWindow();
    // Only remote attach sessions with a sync mode other than MANUAL are synchronized; all others
    // return without a dialog.
    if (this.session.getSessionType() != SessionType.REMOTE_ATTACH || syncMode == SyncMode.MANUAL) {
      return;
    }

    // One-element arrays let the anonymous Runnable hand back the dialog, the result and any
    // exception, since it can only capture effectively final locals.
    final ProgressDialog[] progressDialog = new ProgressDialog[1];
    final boolean[] result = new boolean[1];
    final Exception[] exception = new Exception[1];
    // synchronizes in the background and closes the progress dialog when finished
    Runnable task = new Runnable() { public void run() {
        try {
          result[0] = ConfigSynchronizer.synchronize(FrontendWindow.this.session, syncMode, configFile);
        } catch (Exception ex) {
          exception[0] = ex;
        } 
        // Hides the progress dialog whether synchronization returned or threw, so the code after
        // setVisible continues.
        progressDialog[0].setVisible(false);
      } }
    ;
    // COPY gets the copying text; any other mode runs a synchronization command.
    String message = (syncMode == SyncMode.COPY) ? "Copying config file ..." : "Executing synchronization command ...";
    progressDialog[0] = ProgressDialog.create(rootWindow, "ZendeNo", false, message, null, false, task, null);
    progressDialog[0].setVisible(true);

    // Reads what the task stored; false covers both a false result and a caught exception, and the
    // error text is added only when an exception was caught.
    if (result[0]) {
      showSyncSucceeded();
    } else {
      String exceptionText = "";
      if (exception[0] != null) {
        exceptionText = "The error message was:\n" + exception[0].getMessage();
      }
      FrontendUi.showMessage(rootWindow, "Synchronization failed", "The config file could not be synchronized. " + exceptionText, 0);
    } 
  }

  private void showSyncSucceeded() {
    FrontendUi.showMessage(CustomFrame.getFocusedWindow(), "Synchronization succeeded", "The config file was synchronized successfully.\n\nThe new profiling settings will be used when you restart the remote application.", 1, MessageId.CONFIG_SYNC_MESSAGE);
  }

  @Override
  public void closeSession(boolean removeSettingsListener) {
    // Runs before saving is set, because getExternalKey returns null while saving is true and the
    // current request's key would then not be stored.
    saveSessionName();
    this.saving = true;

    // No question in test mode. The || asks about a standalone save only when shouldCreateSession
    // returned false.
    if (!FrontendApplication.isTestMode() && (shouldCreateSession() || shouldSaveStandalone())) {
      Object input = JOptionPane.showInputDialog(getFrame(), "Please enter a name for the session:                                           ", "Save session", -1, SaveSnapshotAction.saveLargeIcon, null, this.session.getName());

      // Cancelling the input dialog returns null and nothing is saved; any entered text, even
      // empty, becomes the name and the session is added to the context's sessions and saved.
      if (input != null) {
        this.session.setName((String)input);
        AppContext context = AppContext.getInstance();
        context.getSessions().add(this.session);
        context.save();
      } 
    } 
    // Disconnects only a live connection; the started process is destroyed only when the whole
    // application is exiting, so otherwise it keeps running.
    if (this.sessionController.isConnected()) {
      this.sessionController.disconnectNow();
      if (FrontendApplication.getInstance().isExiting() && this.sessionProcess != null) {
        this.sessionProcess.destroy();
      }
    } 
    // Only a full close unregisters the window as a settings provider and rebuilds the sections;
    // requestClose passes false.
    if (removeSettingsListener) {
      AppContext.getInstance().getProviders().remove(this);
      this.mainPanel.updateSections();
    } 
    this.saving = false;
  }

  private boolean shouldSaveStandalone() {
    // Asks only when the current request is a ProfilingRequest and the pending session is of type
    // APPLICATION; it dereferences pendingSession in that case.
    if (this.currentRequest instanceof ProfilingRequest && this.pendingSession.getSessionType() == SessionType.APPLICATION) {
      DialogOption result = FrontendUi.askEnum(getFrame(), "Save session", "Save this session for standalone execution in ZendeNo?", DialogOption.YES, DialogOption.NO, 3);

      return result.isAffirmative();
    } 
    return false;
  }

  private boolean shouldCreateSession() {
    // Asks only for a session started from quick attach: no IDE callback, not persistent, local or
    // remote attach, not already among the context's sessions, connected and not in snapshot mode.
    if (this.requestCallback == null && this.session != null && !this.session.isPersistent() && (this.session.getSessionType() == SessionType.LOCAL_ATTACH || this.session.getSessionType() == SessionType.REMOTE_ATTACH) && !AppContext.getInstance().getSessions().contains(this.session) && this.sessionController.isConnected() && !this.sessionController.isSnapshotMode()) {
      DialogOption result = FrontendUi.askEnum(getFrame(), "Create session", "Do you want to create a session for attaching to the same application in the future?\n\nYou can then start the created session from the start center and keep your filter, profiling and trigger settings.", DialogOption.YES, DialogOption.NO, 3, MessageId.QUICK_ATTACH_SAVE_SESSION);

      return result.isAffirmative();
    } 
    return false;
  }

  /**
   * Reports the saving flag, so it is true only while closeSession runs.
   */
  public boolean hasChangeListeners() {
    return this.saving;
  }

  @Override
  public String getWindowTitle() {
    return this.mainPanel.getTitle();
  }

  @Override
  public String getWindowName() {
    return "FrontendFrame";
  }

  @Override
  public void setSessionName(String name) {
    this.session.setName(name);
  }

  @Override
  public void setSessionComment(String comment) {
    this.session.setComment(comment);
  }

  public DialogHost resolveTargetWindow() {
    WindowTarget target = chooseWindowTarget();
    // A new window is made without the snapshot-frame flag; a CANCEL choice, or any other value,
    // returns null, which the callers treat as giving up.
    if (target == WindowTarget.NEW_WINDOW)
      return FrontendApplication.getInstance().newWindow(false); 
    if (target == WindowTarget.THIS_WINDOW)
      return this;
    return null;
  }

  @Override
  public WindowTarget chooseWindowTarget() {
    // Asks only when a session is open and connected; otherwise this window is used without a
    // question.
    if (this.session != null && this.sessionController.isConnected()) {
      String s;

      // The description names what the current window would lose: a snapshot is closed, an
      // APPLICATION session is stopped, any other session is detached.
      if (this.sessionController.isSnapshotMode()) {
        s = "the current snapshot will be closed";
      } else {
        s = "the currently active profiling session will be " + ((this.session.getSessionType() == SessionType.APPLICATION) ? "stopped" : "detached");
      } 

      List<CommandLink> request = Arrays.asList(new CommandLink[] { (new CommandLink(WindowTarget.NEW_WINDOW)).setDefault(true), (new CommandLink(WindowTarget.THIS_WINDOW)).setDescription("If you select this option, " + s + ".") });

      WindowTarget result = (WindowTarget)FrontendUi.showCommandLink(getFrame(), (new CommandLinkModel(request)).setTitle("The Current Window Is In Use").setMessage("How do you wish to proceed?"), true);

      // Closing the dialog without a choice counts as CANCEL.
      if (result == null)
        result = WindowTarget.CANCEL; 
      return result;
    } 

    return WindowTarget.THIS_WINDOW;
  }

  public void resetLayout() {
    this.mainPanel.printExportOptions();
  }

  @Override
  protected String getFrameTitleBase() {
    return FrontendApplication.APP_NAME;
  }

  @Override
  protected String getMainMenuName() {
    return "Session";
  }

  @Override
  public StatusModel getStatusModel() {
    return this.statusBar;
  }

  public boolean openSnapshotDialog() {
    boolean needLoop;
    // The chooser starts in the snapshot directory of the general settings and carries the two
    // shared check boxes.
    MultiFileChooser chooser = MultiFileChooser.self().setParent(getFrame()).setTitle("Open snapshot").addOption(customizeAnalysisItem).addOption(deobfuscateItem).setDirectory(new File(AppContext.getInstance().getGeneralSettings().getDirectorySettings().getSnapshotDirectory()));
    SnapshotFormat.addFileFilters(chooser);

    // The loop only repeats after the "already opened" message: continue jumps to the while test,
    // where needLoop is still true, so the chooser opens again. Cancelling sets needLoop to false
    // and the method returns false.
    do {
      needLoop = true;
      if (chooser.show()) {
        File snapshotFile = chooser.getSingleFile();
        if (FrontendApplication.getInstance().isFileOpen(snapshotFile)) {
          // showMessageLater queues the message instead of showing it at once.
          FrontendUi.showMessageLater(getFrame(), "Snapshot file is open", "The selected file\n\n" + snapshotFile + "\n\n" + "is already opened in another window. Please choose a different file name.", 0);

          continue;
        } 

        AppContext context = AppContext.getInstance();
        // The folder of the chosen file becomes the new snapshot directory and is saved before the
        // file is opened.
        context.getGeneralSettings().getDirectorySettings().setSnapshotDirectory(snapshotFile.getParent());
        context.save();
        return openFileChecked(snapshotFile, customizeAnalysisItem.isChecked(), deobfuscateItem.isChecked(), false);
      } 
      needLoop = false;
    }
    while (needLoop);

    return false;
  }

  public boolean attachAndLoad(AttachType attachType, StartCenterDialog startCenter) {
    com.zendeno.session.SessionConfig session = startCenter.getSelectedProfile();
    // Only a TYPE_ATTACH choice hands the start center's JVM to the controller; other choices load
    // the selected profile alone.
    if (attachType == AttachType.TYPE_ATTACH) {
      this.sessionController.setAttachableJvm(startCenter.getAttachSession());
    }
    try {
      return loadSession(session);
    } finally {
      // Cleared in finally, so the chosen JVM is not kept for a later connect, whether loadSession
      // returned or threw.
      this.sessionController.setAttachableJvm((JvmProcess)null);
    } 
  }

  public boolean saveHeapDump(JvmProcess process) {
    // The callback runs dumpHeap under a wait message and opens the file with confirm set only
    // when the dump returned TRUE; Boolean.TRUE.equals turns a null result into false, and &&
    // skips the opening after a failed dump.
    HeapDumpSaver.SaveCallback task = (file, liveOnly, customize, deobfuscate, window) ->
        Boolean.TRUE.equals(WaitRunner.callQuietly(() -> dumpHeap(process, file, liveOnly, window),
            "Saving HPROF heap dump ...", getWindow()))
        && openFileChecked(file, customize, deobfuscate, true);

    return HeapDumpSaver.saveHeapDump(task, getFrame());
  }

  private static Boolean dumpHeap(JvmProcess process, File file, boolean liveOnly, Window window) {
    String message;
    try {
      // Hands the file path and the negation of liveOnly to the process; success is judged
      // afterwards only by whether the file exists.
      process.setAgentFlag(file.getPath(), !liveOnly);
      if (file.exists()) {
        return Boolean.TRUE;
      }
      message = "ERROR: The heap dump file was not created";
    } catch (AttachNotSupportedException e) {
      message = "ERROR: Attaching is not supported: " + e.getMessage();
    } catch (IOException e) {
      // An access-denied message, in English or German, gets the advice to run the GUI elevated;
      // any other I/O message is shown as it is.
      message = e.getMessage() != null && (e.getMessage().contains("Zugriff verweigert") || e.getMessage().contains("Access is denied"))
          ? "It is not possible to attach to an elevated process, if the ZendeNo GUI is not elevated itself.\n\nPlease restart the ZendeNo GUI as an administrator."
          : "ERROR: " + e.getMessage();
    } catch (Exception e) {
      message = "ERROR: " + e.getMessage();
    }
    // Every failure path reaches this message and returns FALSE, so the caller does not open a
    // file.
    FrontendUi.showMessage(window, "Could not take heap dump", message, 0);
    return Boolean.FALSE;
  }

  public void setSessionProcess(Process sessionProcess) {
    this.sessionProcess = sessionProcess;
  }

  public Process getSessionProcess() {
    return this.sessionProcess;
  }

  public void setStatusListener(StatusListener statusListener) {
    this.statusListener = statusListener;
  }

  public StatusListener getStatusListener() {
    return this.statusListener;
  }

  public void addChangeListener(ProfilingChangeListener listener) {
    this.changeListeners.add(listener);
  }

  public void notifyListeners(final ProfilingCommand command, final JComponent component) {
    // Listeners run on the event thread, and all of them receive the same ProfilingChangeEvent
    // object.
    FrontendUi.runOnEventThread(new Runnable() {
          @Override
          public void run() {
            ProfilingChangeEvent changeEvent = new ProfilingChangeEvent(component, command);
            for (ProfilingChangeListener listener : FrontendWindow.this.changeListeners) {
              listener.changed(changeEvent);
            }
          } } );
  }

  @Override
  protected void createActions() {
    // Each action is stored in its field and registered; the menu, menu bar and tool bar methods
    // read these fields.
    super.createActions();
    registerAction(this.loadSessionAction = new OpenSessionAction(this));
    registerAction(this.startCenterAction = new ExportSessionSettingsAction(this));
    registerAction(this.optionsAction = new ImportSessionSettingsAction(this));
    registerAction(this.saveSnapshotAction = new SaveSnapshotAction(this));
    registerAction(this.reopenAction = new OpenSnapshotAction(this));
    registerAction(this.helpAction = new IdeIntegrationsAction(this));

    registerAction(this.attachAction = new AttachAction(this));
    registerAction(this.exitAction = new CloseAction(this));
    registerAction(this.showStartCenterAction = new StartCenterAction(this));
    registerAction(this.attachAndLoadAction = new AttachAndLoadAction(this));
    // Back and forward come from the lazily made NavigationActions, so the registered ones are the
    // same instances that getNavigationActions returns later.
    registerAction(getNavigationActions().getBackAction());
    registerAction(getNavigationActions().getForwardAction());

    registerAction(this.startAction = new ToggleSessionAction(this));
    registerAction(this.snapshotAction = new SaveHprofSnapshotAction(this));
    registerAction(this.memoryDumpAction = new RunGarbageCollectorAction(this));
    registerAction(this.threadDumpAction = new AddBookmarkAction(this));
    registerAction(this.analyzeAction = new EditBookmarksAction(this));
    registerAction(this.reportAction = new ShowGlobalFiltersAction(this));

    registerAction(this.profilingStartAction = new TriggersAction(this));
    registerAction(this.profilingStopAction = new EnableTriggerGroupsAction(this));
    registerAction(this.resumeAction = new RequestTrackingAction(this));
    registerAction(this.pauseAction = new ConfigureRecordingProfilesAction(this));
    registerAction(this.triggerAction = new SaveRecordingsAsProfileAction(this));
    registerAction(this.resetAction = new ResetAction(this));
    registerAction(this.stopAction = new StopAction(this));

    registerAction(this.newSessionAction = new NewSessionAction(this));
    // The five integration wizard actions differ only in their title and description text.
    registerAction(this.serverWizardAction = new IntegrationWizardAction("New Server Integration", "Integrate the profiler with an application server", 0));
    registerAction(this.remoteWizardAction = new IntegrationWizardAction("New Remote Integration", "Prepare a JVM on a remote machine for profiling", 0));
    registerAction(this.ideWizardAction = new IntegrationWizardAction("New IDE Integration", "Integrate the profiler with an IDE", 0));
    registerAction(this.offlineWizardAction = new IntegrationWizardAction("New Offline Profiling Integration", "Prepare a JVM for offline profiling", 0));
    registerAction(this.moreWizardsAction = new IntegrationWizardAction("More Integration Wizards", "Choose one of all integration wizards", 0));
    registerAction(this.windowHelpAction = new HelpAction(getWindowName()));
    registerAction(this.convertSnapshotAction = new ConvertSnapshotAction(this));
    registerAction(this.exportSnapshotAction = new ExportSnapshotAction(this));
    registerAction(this.compareSnapshotsAction = new CompareSnapshotsAction());
    registerAction(this.viewSettingsAction = new ViewSettingsAction(this));
    registerAction(this.exportAction = new ExportViewAction(this));
    registerAction(this.realThreadDumpAction = new ThreadDumpAction(this));
  }

  @Override
  public NewSessionAction getNewSessionAction() {
    return this.newSessionAction;
  }

  /** "New Server Integration", as the start center and the session settings name it too. */
  public IntegrationWizardAction getApplicationServerWizardAction() {
    return this.serverWizardAction;
  }

  /**
   * Returns the same action as getApplicationServerWizardAction, as getNewServerIntegrationAction
   * does too.
   */
  @Override
  public IntegrationWizardAction getAppServerWizardAction() {
    return getApplicationServerWizardAction();
  }

  @Override
  public IntegrationWizardAction getNewServerIntegrationAction() {
    return getApplicationServerWizardAction();
  }

  /**
   * Returns the remote wizard, the same action as getRemoteWizardAction.
   */
  @Override
  public IntegrationWizardAction getIntegrationWizardAction() {
    return this.remoteWizardAction;
  }

  public IntegrationWizardAction getRemoteWizardAction() {
    return this.remoteWizardAction;
  }

  public IntegrationWizardAction getIdeWizardAction() {
    return this.ideWizardAction;
  }

  public IntegrationWizardAction getOfflineWizardAction() {
    return this.offlineWizardAction;
  }

  @Override
  public IntegrationWizardAction getMoreWizardsAction() {
    return this.moreWizardsAction;
  }

  @Override
  public HelpAction getHelpAction() {
    return this.windowHelpAction;
  }

  public ConvertSnapshotAction getConvertSnapshotAction() {
    return this.convertSnapshotAction;
  }

  public ExportSnapshotAction getExportSnapshotAction() {
    return this.exportSnapshotAction;
  }

  public CompareSnapshotsAction getCompareSnapshotsAction() {
    return this.compareSnapshotsAction;
  }

  /** The tool bar's session button: the start center with the sessions. */
  public StartCenterAction getSessionsToolBarAction() {
    return getStartCenterAction();
  }

  public ViewSettingsAction getViewSettingsAction() {
    return this.viewSettingsAction;
  }

  public ExportViewAction getExportAction() {
    return this.exportAction;
  }

  public ThreadDumpAction getThreadDumpAction() {
    return this.realThreadDumpAction;
  }

  /** The start and stop of the session, as the tool bar shows it. */
  public ToggleSessionAction getToolbarControl() {
    return this.startAction;
  }

  /** The start and stop of the session, as the session menu shows it (the same action). */
  public ToggleSessionAction getMenuControl() {
    return this.startAction;
  }

  /** The window's dialog of the selected element's details; null while the window has none. */
  public DetailDialog getDetailDialog() {
    return this.detailDialog;
  }

  /** The window's snapshot view; null while the window has none. */
  public SnapshotView getSnapshotView() {
    return this.snapshotView;
  }

  /** The window's session (getSessionConfig), as the heap walker's modes name it. */
  public SessionConfig getConfig() {
    return getSessionConfig();
  }

  /** The session's settings of its probes (getSessionConfig), as the probe views ask them. */
  public SessionConfig getProbeRegistry() {
    return getSessionConfig();
  }

  /** The window that the session's script checks and script editors open over. */
  public Window getScriptContext() {
    return getWindow();
  }

  /** A session starts only while the licence check passes. */
  public boolean canStartSession() {
    return FrontendApplication.getInstance().checkLicense();
  }

  /** Asks whether connecting to a session that failed to connect is tried again. */
  public SessionRetryHandler getSessionRetryHandler() {
    // A new handler each call, so every retry question in loadSession gets a fresh one over the
    // frame.
    return new SessionRetryHandler(getFrame());
  }

  /**
   * Turns on the session actions that resetSessionState turned off and the established connection
   * does not turn on itself.
   */
  public void prepareForConnection() {
    this.exitAction.setEnabled(true);
    this.viewSettingsAction.setEnabled(true);
    this.exportAction.setEnabled(true);
  }

  /** The data of the session or snapshot have loaded: the progress goes from the status bar. */
  public void notifyLoadingFinished() {
    this.statusBar.setProgressValue(-1);
  }

  /** The profiling actions follow the loaded session's state. */
  public void updateAfterLoading() {
    updateControlStates();
  }

  /** The session's connection has closed: the status listener is no longer active. */
  public void onSessionClosed() {
    // Without a status listener nothing happens.
    if (this.statusListener != null) {
      this.statusListener.setActive(false);
    }
  }

  @Override
  protected void populateMenu(JMenu menu) {
    super.populateMenu(menu);
    // Builds the Session menu in groups: start and stop, new session, start center and the two
    // wizard submenus, session settings files, snapshots, attaching, IDE integrations, and close
    // last.
    menu.setMnemonic('S');

    setAccelerator(menu.add(this.startAction), this.startAction, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));

    menu.addSeparator();

    NewSessionAction usageAction = getNewSessionAction();
    setAccelerator(menu.add(usageAction), usageAction, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyUtil.MENU_SHORTCUT_MASK));

    StartCenterAction startCentralAction = getStartCenterAction();
    setAccelerator(menu.add(startCentralAction), startCentralAction, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyUtil.MENU_SHORTCUT_MASK | 0x8));

    // Holds four of the wizard actions; moreWizardsAction is not placed in this menu.
    JMenu integrationMenu = new SubMenu("Integration Wizards");
    integrationMenu.setIcon(FrontendUi.emptyIcon);
    integrationMenu.add(getApplicationServerWizardAction());
    integrationMenu.add(getRemoteWizardAction());
    integrationMenu.add(getIdeWizardAction());
    integrationMenu.add(getOfflineWizardAction());

    menu.add(integrationMenu);

    JMenu conversionMenu = new SubMenu("Conversion Wizards");
    conversionMenu.setIcon(FrontendUi.emptyIcon);
    conversionMenu.add(getConvertSnapshotAction());
    conversionMenu.add(getExportSnapshotAction());
    conversionMenu.add(getCompareSnapshotsAction());

    menu.add(conversionMenu);

    menu.addSeparator();

    menu.add(this.loadSessionAction);
    menu.add(this.startCenterAction);
    menu.add(this.optionsAction);

    menu.addSeparator();

    setAccelerator(menu.add(this.saveSnapshotAction), this.saveSnapshotAction, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyUtil.MENU_SHORTCUT_MASK));

    menu.add(this.reopenAction);

    (new RecentFilesMenu("Recent Snapshots", this.recentSnapshotsMenu)).addTo(menu);

    menu.addSeparator();
    setAccelerator(menu.add(this.attachAction), this.attachAction, KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyUtil.MENU_SHORTCUT_MASK));

    AttachAndLoadAction attachAndLoadAction = getAttachAndLoadAction();
    setAccelerator(menu.add(attachAndLoadAction), attachAndLoadAction, KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyUtil.MENU_SHORTCUT_MASK));

    menu.addSeparator();

    menu.add(this.helpAction);
    menu.addSeparator();
    menu.add(this.exitAction);
  }

  @Override
  protected void populateMenuBar(JMenuBar menuBar) {
    // The Profiling menu lists reset, stop and resume, the trigger actions, the snapshot and dump
    // actions, then analyze and report.
    JMenu menu = new SubMenu("Profiling");
    menu.setMnemonic('P');

    // The reset action supplies its own menu item instead of being added as an action.
    menu.add(this.resetAction.getMenuItem());
    setAccelerator(menu.add(this.stopAction), this.stopAction, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));

    setAccelerator(menu.add(this.resumeAction), this.resumeAction, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 2));

    menu.addSeparator();
    setAccelerator(menu.add(this.profilingStartAction), this.profilingStartAction, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));

    setAccelerator(menu.add(this.profilingStopAction), this.profilingStopAction, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 1));

    menu.addSeparator();
    setAccelerator(menu.add(this.snapshotAction), this.snapshotAction, KeyStroke.getKeyStroke(KeyEvent.VK_S, 1 | KeyUtil.MENU_SHORTCUT_MASK));

    setAccelerator(menu.add(this.memoryDumpAction), this.memoryDumpAction, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));

    setAccelerator(menu.add(this.threadDumpAction), this.threadDumpAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

    menu.addSeparator();
    setAccelerator(menu.add(this.analyzeAction), this.analyzeAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 1));

    menu.add(this.reportAction);

    menuBar.add(menu);

    // The View menu holds the entries of the view shown, as the view's menu gives them when it opens.
    final JMenu viewMenu = new SubMenu("View");
    viewMenu.setMnemonic('V');
    viewMenu.addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(MenuEvent e) {
        // Emptied each time the menu opens so entries of an earlier view do not remain; with no
        // selected view the menu stays empty.
        viewMenu.removeAll();
        FilterProvider<?> view = ViewSettingsAction.selectedProvider(FrontendWindow.this);
        if (view != null) {
          view.createPanelMenu().buildMenu(viewMenu);
        }
      }

      @Override
      public void menuDeselected(MenuEvent e) {
      }

      @Override
      public void menuCanceled(MenuEvent e) {
      }
    });
    menuBar.add(viewMenu);
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    // The status bar and the session controller are made before the main panel, so both already
    // exist while the panel is constructed and initialized; the overview panel comes last.
    this.statusBar = new StatusBar(this);
    this.sessionController = new SessionController(this);
    this.mainPanel = new MainPanel(this);
    this.mainPanel.initialize();
    this.overviewPanel = new ActionManager(this);
  }

  @Override
  protected void populateToolBar(MenuBuilder toolBar) {
    // The primary group gets a Session section with four buttons and a Profiling section; only
    // view settings goes to the secondary group.
    toolBar.addSection(new ToolBarSection("Session")
        .setDescription("These actions help you to configure, start, stop, and persist profiling sessions"), MenuBuilder.PRIMARY);

    toolBar.addButton(getSessionsToolBarAction(), MenuBuilder.PRIMARY);
    toolBar.addButton(this.startAction, MenuBuilder.PRIMARY);
    toolBar.addButton(this.saveSnapshotAction, MenuBuilder.PRIMARY);
    toolBar.addButton(this.attachAction, MenuBuilder.PRIMARY);

    toolBar.addSection(new ToolBarSection("Profiling")
        .setDescription("Profiling actions have an effect on a live profiling session"), MenuBuilder.PRIMARY);

    toolBar.addSeparator(MenuBuilder.PRIMARY);

    // The reset action appears as a drop-down, not as a plain button.
    toolBar.addDropDown(this.resetAction, MenuBuilder.PRIMARY);
    toolBar.addButton(this.stopAction, MenuBuilder.PRIMARY);
    toolBar.addButton(this.resumeAction, MenuBuilder.PRIMARY);
    toolBar.addSeparator(MenuBuilder.PRIMARY);
    toolBar.addButton(this.memoryDumpAction, MenuBuilder.PRIMARY);
    toolBar.addButton(this.threadDumpAction, MenuBuilder.PRIMARY);
    toolBar.addSeparator(MenuBuilder.PRIMARY);
    toolBar.addButton(getViewSettingsAction(), MenuBuilder.SECONDARY);
  }

  @Override
  protected void layoutPanels(JPanel contentPane) {
    // The main panel fills the centre and the status bar sits below it.
    contentPane.add(this.mainPanel, "Center");
    contentPane.add(this.statusBar, "South");
  }

  @Override
  protected void onVisibilityChanged(boolean visible) {
    // Runs the same steps whether the window became visible or hidden.
    super.onVisibilityChanged(visible);
    this.mainPanel.refreshSections();
    this.statusBar.addStatusAction(this.profilingStartAction);

    this.statusBar.addStatusAction(this.resumeAction);

    getNavigationBar().updateItems();
  }

  @Override
  protected void registerWindowListeners() {
    super.registerWindowListeners();

    // Paired with the removal in closeSession(true).
    AppContext.getInstance().getProviders().add(this);

    addWindowAdapter(new WindowAdapter() {
          @Override
          public void windowActivated(WindowEvent windowEvent) {
            // Records the activation time in milliseconds.
            FrontendWindow.this.lastActivatedTime = System.currentTimeMillis();
          }

          @Override
          public void windowDeactivated(WindowEvent windowEvent) {
            Window opposite = windowEvent.getOppositeWindow();
            // Focus moving to a modal CustomDialog whose parent is this frame resets the time to
            // 0; any other deactivation records the current time minus 300 ms, e.g. a deactivation
            // at 10000 ms stores 9700.
            if (opposite != null && opposite.getParent() == FrontendWindow.this.getFrame() && opposite instanceof CustomDialog && ((CustomDialog)opposite).isModal()) {

              FrontendWindow.this.lastActivatedTime = 0L;
            } else {
              FrontendWindow.this.lastActivatedTime = System.currentTimeMillis() - 300L;
            } 
          } } );
  }

  public void applyEnvironment(LoadInfo profilingInfo) {
    // Nothing happens without load information, or when the reported JVM version is shorter than
    // three characters.
    if (profilingInfo == null) {
      return;
    }

    String jvmVersion = profilingInfo.getJvmVersion();

    if (jvmVersion.length() < 3) {
      return;
    }

    // Keeps the first three characters, so "1.7.0_80" becomes "1.7".
    jvmVersion = jvmVersion.substring(0, 3);
    JavaVersion newJavaVersion = JavaVersion.parse(jvmVersion);

    SessionConfig session = getSessionConfig();
    // Compares the strings, not numbers: with a session version name "1.8" and a reported "1.7",
    // the result is negative and a parsed version replaces the JDK settings and stop mode. An
    // unparsable prefix changes nothing.
    if (jvmVersion.compareTo(session.getJavaVersion().getName()) < 0 && newJavaVersion != null) {
      session.clearJdkConfiguration();
      session.setStopMode(JdkMode.MANUAL);
      session.setJavaVersion(newJavaVersion);
    } 

    (new ScriptCompileChecker(getFrame())).checkCompilation(session);
  }

  public boolean showSessionDialog(LoadInfo profilingInfo) {
    // The dialog is made once and reused with the newest load information.
    if (this.exceptionDialog == null) {
      this.exceptionDialog = new LoadInfoDialog(this);
    }
    this.exceptionDialog.setLoadInfo(profilingInfo);
    this.exceptionDialog.setVisible(true);

    // True unless the user cancelled the dialog.
    return !this.exceptionDialog.isCanceled();
  }

  public void applySettings() {
    this.sessionController.connect(true);
  }

  public void showConnectDialog() {
    // Made once, so the dialog keeps its state between calls.
    if (this.attachDialog == null) {
      this.attachDialog = new OpenSessionDialog(this);
    }
    boolean needLoop;
    do {
      needLoop = true;
      this.attachDialog.setVisible(true);
      if (!this.attachDialog.isCanceled()) {
        // A failed load shows the dialog again; cancelling ends the loop.
        needLoop = !loadSession(this.attachDialog.getSession());
      } else {
        needLoop = false;
      }
    } while (needLoop);
  }

  public void startProfiling(final SessionConfig sessionConfig, final AbstractProfilingRequest request, final IdeCommunicator callback) {
    // All snapshot windows are closed before the IDE's session is loaded.
    FrontendApplication.getInstance().closeAllSnapshotWindows();
    sessionConfig.setExternallyStarted(true);
    // Without an external key the session keeps its current key mapping.
    if (request.getExternalKey() != null) {
      AppContext.getInstance().restoreExternalKey(sessionConfig, request.getExternalKey());
    }

    this.currentRequest = request;
    this.pendingRequest = request;
    this.requestCallback = callback;

    // The IDE is sent a cancel when loading fails and also when the session loaded but the
    // controller reports it was started locally; otherwise pendingRequest is cleared.
    if (loadSession(sessionConfig) && !this.sessionController.isStartedLocally()) {
      this.pendingRequest = null;
    } else {
      callback.sendCancel(request);
    } 
  }

  public void loadSnapshot(final LoadSnapshotRequest request, final IdeCommunicator callback) {
    // The callback and request are only kept after the snapshot opened; on failure the IDE gets a
    // cancel.
    if (!openFile(request.getSnapshotFile())) {
      callback.sendCancel(request);
    } else {
      this.requestCallback = callback;
      this.currentRequest = request;
    } 
  }

  public void openSession(SessionConfig config) {
    loadSession(config);
  }

  public boolean openFile(File file) {
    return openFileChecked(file, false, false, false);
  }

  public boolean openFileChecked(File file, boolean customizeAnalysis, boolean deobfuscate, boolean confirm) {
    // A file already open counts as success and is not opened a second time.
    if (FrontendApplication.isSnapshotAlreadyOpen(file, this)) {
      return true;
    }

    return openSnapshot(file, customizeAnalysis, deobfuscate, null, confirm);
  }

  public boolean openSnapshot(File snapshotFile, boolean customizeAnalysis, boolean hasSearchSpecs, SnapshotInfo searchSpecs, boolean confirm) {
    // A null file fails quietly; a missing file fails with a message.
    if (snapshotFile == null) {
      return false;
    }
    if (!snapshotFile.exists()) {
      FrontendUi.showMessage(getFrame(), "The file \"" + snapshotFile.getPath() + "\" does not exist.", null, 0);

      return false;
    } 

    FileFormat snapshotFormat;
    DialogHost target = resolveTargetWindow();

    if (target == null) {
      return false;
    }

    if (target != this) {
      return ((FrontendWindow)target).openFile(snapshotFile);
    }

    // The format is checked before stopSession, so an unreadable file leaves the current session
    // running.
    if ((snapshotFormat = FileFormat.detect(snapshotFile)) == null) {
      FrontendUi.showMessage(getFrame(), "The selected snapshot file does not have a valid file format.", null, 0);

      return false;
    } 

    stopSession();

    setFrameTitle(snapshotFile.getName() + " - " + FrontendApplication.APP_NAME);

    SessionConfig previousSession = this.session;
    // A snapshot gets an empty SessionConfig as both its session and its pending session.
    this.pendingSession = this.session = new SessionConfig();
    boolean success = this.sessionController.openSnapshot((previousSession != null), snapshotFile, snapshotFormat, customizeAnalysis, hasSearchSpecs, hasSearchSpecs ? SnapshotStore.getDeobfuscationSettings(snapshotFile) : null, confirm);

    refreshSnapshotView();
    // A failed open resets the window and leaves attaching off; a successful one is registered as
    // an open file so other windows will not open it twice.
    if (!success) {
      resetSessionState();
      this.attachAction.setEnabled(false);
    } else {
      FrontendApplication.getInstance().addOpenFile(snapshotFile);
    }
    return success;
  }

  @Override
  public void stopSession() {
    // Disconnects only a live connection; with none this does nothing.
    if (this.sessionController.isConnected()) {
      this.sessionController.disconnectNow();
    }
  }

  private boolean loadSession(SessionConfig session) {
    boolean needAttach;
    // A null session fails at once, before any window question.
    if (session == null)
      return false; 
    DialogHost target = resolveTargetWindow();

    if (target == null) {
      return false;
    }

    if (target != this) {
      return ((FrontendWindow)target).loadSession(session);
    }

    stopSession();

    // The new session is installed and titled before the licence check, so a failed check returns
    // false with the session already set.
    this.session = session;
    this.pendingSession = session;

    String sessionName = this.session.getName();
    int sessionIndex = FrontendApplication.getInstance().nextWindowIndex(this.session);
    updateTitle(sessionName, sessionIndex);

    if (!canStartSession()) {
      return false;
    }
    // Connects once and retries only while connecting fails, the session is not a local attach, it
    // is among the context's saved sessions, and the retry handler agrees. For example, a saved
    // remote session that fails and gets a "no" leaves needAttach true and the window is reset.
    do {
      needAttach = !this.sessionController.connect(true);
    } while (needAttach && this.session.getSessionType() != SessionType.LOCAL_ATTACH && AppContext.getInstance().getSessions().contains(this.session) && getSessionRetryHandler().shouldRetry(this.session));

    this.lastSessionName = sessionName;
    this.lastSessionIndex = sessionIndex;

    // Cleared here on every path that reached connecting, successful or not.
    this.pendingRequest = null;
    refreshSnapshotView();
    if (needAttach) {
      resetSessionState();
    }
    return !needAttach;
  }

  private void refreshSnapshotView() {
    SnapshotView snapshotView = getSnapshotView();
    if (snapshotView != null) {
      // A detached snapshot view is put back before it refreshes.
      if (snapshotView.isDetached()) {
        snapshotView.setDetached(false);
      }
      snapshotView.refresh();
      snapshotView = null;
    } 
  }

  public void resetSettingsSession() {
    // Without saved state, or in snapshot mode, the pending session is the session itself;
    // otherwise it is a copy restored from that state, so later changes to session do not reach
    // it.
    if (this.session.saveState() == null || this.sessionController.isSnapshotMode()) {
      this.pendingSession = this.session;
    } else {
      this.pendingSession = new SessionConfig();
      this.pendingSession.restoreState(this.session.saveState());
    } 
  }

  private void updateTitle(String sessionName, int sessionIndex) {
    // Index 1, or any index above 1 in screencast mode, shows the name alone; a null name shows
    // only the application name; otherwise the index goes in brackets, e.g. "Demo [2] - " followed
    // by the application name.
    if (sessionIndex == 1 || (sessionIndex > 1 && FrontendApplication.isScreencastMode())) {

      setFrameTitle(sessionName + " - " + FrontendApplication.APP_NAME);
      return;
    } 
    if (sessionName == null) {
      setFrameTitle(FrontendApplication.APP_NAME);
    } else {
      setFrameTitle(sessionName + " [" + sessionIndex + "] - " + FrontendApplication.APP_NAME);
    } 
  }

  public void saveSessionName() {
    // While saving is set, getExternalKey returns null and nothing is stored.
    storeExternalKey(getExternalKey());
  }

  public synchronized void storeExternalKey(String externalKey) {
    // A null key does nothing; otherwise the key is registered for the current session and the
    // context is saved.
    if (externalKey != null) {
      AppContext context = AppContext.getInstance();
      context.registerExternalKey(this.session, externalKey);
      context.save();
    } 
  }

  public String getExternalKey() {
    // Null while closeSession runs or when no request is current.
    if (!this.saving && this.currentRequest != null) {
      return this.currentRequest.getExternalKey();
    }
    return null;
  }

  public void clearRequests() {
    this.requestCallback = null;
    this.currentRequest = null;
    this.pendingRequest = null;
  }

  @Override
  public boolean confirmClose() {
    // Asks only while a session is open and connected; the wording and message id depend on
    // snapshot mode.
    if (this.session != null && this.sessionController.isConnected()) {
      String type = this.sessionController.isSnapshotMode() ? "snapshot" : "session";

      DialogOption option = FrontendUi.askEnum(getFrame(), "Confirm closing " + type, "Really close the current " + type + "?", DialogOption.YES, DialogOption.NO, 3, this.sessionController.isSnapshotMode() ? MessageId.CLOSE_SNAPSHOT_WARNING : MessageId.CLOSE_SESSION_WARNING);

      return option.isAffirmative();
    } 

    return true;
  }

  public void showStatusWindow() {
    // Made once and shown again on later calls.
    if (this.sessionWizard == null) {
      this.sessionWizard = new EditBookmarksView(this);
    }
    this.sessionWizard.setShown(true);
  }

  public void showTriggerGroups() {
    List<String> groups = new ArrayList<String>();
    // Collects the distinct non-empty group IDs in trigger order, e.g. triggers with "a", "", "a",
    // "b" give "a" and "b".
    for (Trigger trigger : this.session.getTriggerSettings().getTriggers()) {
      String group = trigger.getGroupId();
      if (group.length() > 0 && !groups.contains(group)) {
        groups.add(group);
      }
    } 

    // Without any group ID a message explains how to define groups and no dialog opens.
    if (groups.size() == 0) {
      FrontendUi.showMessage(getFrame(), "No trigger groups configured", "No trigger with a configured group ID has been found for this session.\n\nTo use this feature, please open the trigger settings and define\ngroup IDs in the \"Group ID\" step of the trigger configuration wizard.", 1);

      return;
    } 

    if (this.triggerGroupDialog == null) {
      this.triggerGroupDialog = new TriggerGroupDialog(this);
    }

    // The dialog is made once but gets the current group list each time.
    this.triggerGroupDialog.setItems(groups);
    this.triggerGroupDialog.setVisible(true);

    if (!this.triggerGroupDialog.isCanceled()) {
      // The dialog's enable choice and its selected groups go to the controller only when it was
      // not cancelled.
      this.sessionController.enableTriggerGroups(this.triggerGroupDialog.isEnableSelected(), this.triggerGroupDialog.getSelectedItems());
    }
  }

  public void requestClose() {
    if (!confirmClose()) {
      return;
    }
    // Passing false keeps the window registered as a settings provider; the state is reset
    // afterwards.
    closeSession(false);

    resetSessionState();
  }

  public void resetSessionState() {
    DetailDialog detailsDialog = getDetailDialog();
    if (detailsDialog != null) {
      // Closes an open detail dialog before the session goes away.
      detailsDialog.setOpen(false);
    }

    this.session = null;
    this.pendingSession = null;
    this.mainPanel.refreshSections();
    // Turns off seven actions; prepareForConnection turns three of them back on.
    this.exitAction.setEnabled(false);
    getViewSettingsAction().setEnabled(false);
    this.attachAction.setEnabled(false);
    getExportAction().setEnabled(false);
    this.startAction.setEnabled(false);
    this.analyzeAction.setEnabled(false);
    this.reportAction.setEnabled(false);

    this.statusBar.reset();
    refreshSnapshotView();
    getNavigationBar().reset();

    // A null name and index 0 leave only the application name in the title.
    updateTitle(null, 0);

    if (FrontendApplication.isScreencastMode()) {
      DialogHost.relayoutScreencast();
    }
  }

  public void disableProfilingControls() {

    // Removes the trigger highlight and clears the main panel's sections.
    this.profilingStartAction.setHighlighted(false);

    this.mainPanel.clearSections();
  }

  public void updateControlStates() {
    boolean snapshot = this.sessionController.isSnapshotMode();

    // Snapshot mode turns off both trigger actions.
    this.profilingStopAction.setEnabled(!snapshot);
    this.profilingStartAction.setEnabled(!snapshot);

    // The && reads the session only when not in snapshot mode, so a live session must be set here;
    // the highlight shows only when it records.
    this.profilingStartAction.setHighlighted((!snapshot && this.session.isRecordingEnabled()));

    this.mainPanel.refresh();
  }

  @Override
  public void onFocusChanged(boolean gotFocus) {
    super.onFocusChanged(gotFocus);
    // Gaining focus only runs the base class; losing it deactivates the status listener and
    // refreshes the snapshot view.
    if (!gotFocus) {
      if (this.statusListener != null) {
        this.statusListener.setActive(false);
      }
      refreshSnapshotView();
    }
  }

  public void addExceptionalMethod(MethodInfo info, Window parent) {
    // Nothing changes when the user does not confirm.
    if (!ExceptionalMethodCheck.confirm(info.getMethodName(), parent)) {
      return;
    }

    SimpleMethodSpec methodSpec = new SimpleMethodSpec(info);
    List<SimpleMethodSpec> exceptionalMethods = this.session.getMethodSettings().getExceptionalMethods();
    // indexOf finds an equal method spec, so a method already listed is reported and not added
    // twice.
    if (exceptionalMethods.indexOf(methodSpec) > -1) {
      FrontendUi.showMessage(parent, "The selected method is already contained in the list of exceptional methods.", null, 2);

      return;
    } 

    exceptionalMethods.add(methodSpec);

    // The list was changed, so settings are applied with modified set.
    applyProfilingSettings(parent, true);
  }

  public boolean applyProfilingSettings(Window window, boolean modified) {
    // Without a connection this returns false before saving or synchronizing anything.
    if (!this.sessionController.isConnected()) {
      return false;
    }

    if (modified) {
      AppContext.getInstance().save();
      syncConfigFile();
    }

    // Only a JVMTI11 agent is offered to apply the settings now; other modes get the
    // delayed-change message and a false result.
    if (this.sessionController.getAgentMode() == JvmtiVersion.JVMTI11) {
      String warningText = "";
      boolean recommended = true;
      DynamicInstrumentationPolicy workingSetPolicy = this.session.getInstrumentationPolicy();
      if (workingSetPolicy == DynamicInstrumentationPolicy.DYNAMIC_INSTRUMENTATION) {
        LoadInfo currentProfilingInfo = this.sessionController.getLoadInfo();
        if (WorkingSetHelper.isSupported(currentProfilingInfo)) {
          long currentWorkingSetSize = WorkingSetHelper.getWorkingSetSize(currentProfilingInfo, this.session);
          long workingSetSizeLimit = WorkingSetHelper.getWorkingSetLimit(currentProfilingInfo);
          // Over a positive limit, "Apply later" becomes the default and the limit warning is
          // appended; under the limit a hint is added, and an equal size adds nothing. For
          // example, size 1200 against limit 1000 makes "Apply later" the default.
          if (workingSetSizeLimit > 0L && currentWorkingSetSize > workingSetSizeLimit) {
            recommended = false;
            warningText = "<br><br>" + WorkingSetHelper.getLimitWarning(currentWorkingSetSize, workingSetSizeLimit);
          } else if (currentWorkingSetSize < workingSetSizeLimit) {
            warningText = WorkingSetHelper.getWorkingSetHint(currentWorkingSetSize, workingSetSizeLimit);
          } 
        } 
      } 

      List<CommandLink> commands = Arrays.asList(new CommandLink[] { (new CommandLink("Apply now")).setDescription("Previously recorded profiling data and heap dumps will be lost.<br><br><small>Depending on the amount of instrumented classes, this can take some time." + warningText + "</small>").setResult(DialogOption.YES).setDefault(recommended), (new CommandLink("Apply later")).setDescription("The new profiling settings will be applied when you start this the session the next time.").setResult(DialogOption.NO).setDefault(!recommended) });

      DialogOption result = (DialogOption)FrontendUi.showCommandLink(window, (new CommandLinkModel(commands)).setTitle("Profiling Settings Have Changed").setMessage("When should the profiling settings be applied?"), false, MessageId.APPLY_PROFILING_SETTINGS_QUESTION);

      // "Apply now" hands the settings to the controller and takes a fresh copy of the session as
      // pending session; any other answer returns false.
      if (result == DialogOption.YES) {
        this.sessionController.applyNewSettings(window);
        this.pendingSession = new SessionConfig();
        this.pendingSession.restoreState(this.session.saveState());
        return true;
      } 
    } else {
      String warningText = "This session is currently active. The new profiling settings\nwill be effective the next time this session is started.";

      // A message id is passed only when the settings were not modified.
      FrontendUi.showMessage(window, "Delayed change of session settings", warningText, 2, modified ? null : MessageId.SESSION_OPEN_WARNING);
    } 

    return false;
  }

  public int getDefaultHeapSize() {
    // Four times the session's heap size, e.g. 256 gives 1024; it needs a session.
    return getSessionConfig().getHeapSize() * 4;
  }

  @Override
  public boolean isSingleInstance() {
    return true;
  }

  protected ViewSelector getNavigationBar() {
    // The sidebar of the main panel serves as the navigation bar.
    return this.mainPanel.getSidebar();
  }

  @Override
  public void goBack() {
    ViewSelector navigationBar = getNavigationBar();
    navigationBar.selectItemAndShow(navigationBar.getNextItem(), true);
  }

  @Override
  public void goForward() {
    ViewSelector navigationBar = getNavigationBar();
    navigationBar.selectItemAndShow(navigationBar.getPreviousItem(), true);
  }

  @Override
  public void resetNavigation() {
    // Moves focus to the sidebar's tree.
    getNavigationBar().focusTree();
  }

  /** The JavaScript stack traces of the call tree's split XHR calls. */
  public com.zendeno.frontend.views.cpu.javascript.JavaScriptTraces getJavaScriptTraces() {
    // Each call returns a new instance.
    return new com.zendeno.frontend.views.cpu.javascript.JavaScriptTraces();
  }

  /** The level the session's data are recorded at: the revision of its applied settings. */
  public int getRecordingLevel() {
    return getSessionController().getSessionRevision();
  }

  /** What answers the views' requests about single nodes (their quick info): the session. */
  public SessionController getRequestHandler() {
    return getSessionController();
  }
}
