/*
 * The abstract header and frame of an object-set view in the heap walker. It holds the use button
 * and the "Use ..." menu, the size summary, the option selectors and a content panel built by
 * subclasses. A busy indicator escalates in stages. startProgress arms a 200 ms timer for a small
 * spinner and a 5 s timer for a modal-like wait dialog. Progress reports are stored until that
 * dialog exists, and stopProgress tears all of it down. Refresh, selection, export options and
 * time formatting delegate to the host's HeapWalkerView, and subclasses supply the title, default
 * action, apply action and option models.
 */
package com.zendeno.frontend.objectset;

import com.welneria.framework.gui.ButtonStyles;
import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.PopupMenuButton;
import com.welneria.framework.gui.ProgressDialog;
import com.welneria.framework.gui.ScrollablePanel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.options.OptionModel;
import com.welneria.framework.gui.options.OptionSelector;
import com.google.common.collect.Multimap;
import com.jidesoft.swing.InfiniteProgressPanel;
import com.zendeno.core.heap.progress.ProgressDetails;
import com.zendeno.core.heap.progress.ProgressUpdate;
import com.zendeno.core.heap.query.result.QueryResult;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.common.detail.ExportOptions;
import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.action.ExportViewAction;
import com.zendeno.frontend.view.detail.timeline.ZoomState;
import com.zendeno.frontend.settings2.HeapWalkerSettings;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.views.PanelState;
import com.zendeno.frontend.view.heapwalker.SelectionEvent;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.heapwalker.actions.UseSelectedInstancesAction;
import com.zendeno.frontend.xml.XmlExport;
import com.zendeno.common.Platform;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.export.CommandContext;
import com.zendeno.session.config.ExportSettings;
import com.zendeno.session.messages.MessageId;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.command.request.heap.DataSetRequest;

import net.miginfocom.swing.MigLayout;

import org.jdom2.Document;

public abstract class ObjectSetPanel extends JPanel implements ExportOptions {

  /**
   * Gap in pixels that subclasses can use between components.
   */
  public static final int DEFAULT_GAP = 10;

  /**
   * Both preferred and minimum size of the header panel, so the header keeps at least this height.
   */
  private static final Dimension PANEL_SIZE = new Dimension(100, 90);
  /**
   * Guards busy, pendingUpdate, waitDialog and the timers, because startProgress may be called off
   * the event thread while the timers fire on it.
   */
  private final Object lock = new Object();

  private HeapWalkerHost view;
  private JButton useButton;
  private PopupMenuButton useMenuButton;
  private RetainedSizePanel sizePanel;
  private JLabel titleLabel;
  private JPanel contentPanel;
  private JPanel wrapperPanel;
  private ObjectSetAction selectedAction;
  private UseSelectedInstancesAction useAction;
  private OptionSelector objectsChooser;
  private OptionSelector sizesChooser;
  private InfiniteProgressPanel progressPanel;
  /**
   * True from startProgress until stopProgress; each delayed step checks it so nothing appears
   * after the work has ended.
   */
  private boolean busy;
  private Timer delayedProgressTimer;
  private Timer slowTimer;
  private Timer mediumTimer;
  /**
   * Last reported percentage; showWaitDialogIfNeeded reads it to decide whether a nearly finished
   * task gets more time.
   */
  private int percentDone;
  private ProgressDialog waitDialog;
  /**
   * Most recent report received while no wait dialog exists; showWaitDialog opens with it so the
   * dialog starts with current text.
   */
  public ProgressUpdate pendingUpdate;
  private JCheckBox exportSeparatelyBox;

  /**
   * With init false, no components exist until initComponents runs, and methods such as
   * setActionsEnabled would dereference null fields.
   */
  public ObjectSetPanel(HeapWalkerHost view, boolean init) {
    this.view = view;

    if (init) {
      initComponents();
    }
  }

  public HeapWalkerHost getHost() {
    return view;
  }

  /** The sets the panel's actions select, and the event that has the panel show its settings again. */
  public SelectionModel getSelectionModel() {
    // A new model is created on each call; it holds no state of its own and reads everything
    // through the panel's host.
    return new SelectionModel();
  }

  public class SelectionModel {
    /** The set the panel's selection is about: the chosen group's set, else the current set. */
    public ObjectStats getObjectSet() {
      return view.getSelectedSet();
    }

    /** The set the heap walker shows now, the one an action of the panel produced last. */
    public ObjectStats getLatestSet() {
      return view.getView().getCurrentSet();
    }

    /** A changed setting of the panel: the panel is told and shows it again. */
    public void fireEvent(SessionEvent event) {
      sessionChanged(event);
      repaint();
    }
  }

  /** The walker panel that shows the set's views and holds their actions (the views' host). */
  public WalkerPanel getHeapWalker() {
    // The cast requires the host to be a WalkerPanel; any other host throws ClassCastException
    // here.
    return (WalkerPanel) view;
  }

  /** The heap walker the panel's host belongs to. */
  public HeapWalkerView getWalkerView() {
    return view.getView();
  }

  /** The views of the set name their heap walker so. */
  public HeapWalkerView getSession() {
    return getWalkerView();
  }

  public String getViewId() {
    // The runtime class name, so each subclass gets its own id.
    return getClass().getName();
  }

  public void setActionsEnabled(final boolean enable) {
    useButton.getAction().setEnabled(enable);
    sizePanel.setButtonsEnabled(enable);
    useMenuButton.setEnabled(enable);
  }

  public void stopProgress() {
    // Runs on the event thread because it touches Swing components. It clears every stage of the
    // busy display, so a late timer sees busy false and does nothing.
    FrontendUi.runOnEventThread(new Runnable() {
      public void run() {
        synchronized (lock) {
          busy = false;
          progressPanel.stop();
          progressPanel.setVisible(false);
          delayedProgressTimer.stop();
          slowTimer.stop();
          mediumTimer.stop();
          // Forgetting the stored report and percentage keeps the next calculation from opening
          // with stale text or being given extra time by the 80 % rule.
          pendingUpdate = null;
          percentDone = 0;
          if (waitDialog != null) {
            waitDialog.setVisible(false);
            waitDialog.dispose();
            waitDialog = null;
          }
        }
      }
    });
  }

  public void startProgress() {
    synchronized (lock) {
      busy = true;

      // A second call while the 200 ms timer is still pending leaves both timers as they are, so
      // the 5 s deadline is measured from the first call.
      if (!delayedProgressTimer.isRunning()) {
        delayedProgressTimer.start();
        slowTimer.start();
      }
    }
  }

  private void showProgressIndicator() {
    synchronized (lock) {
      // The spinner starts only if the work is still running when the 200 ms delay ends.
      if (busy && !progressPanel.isVisible()) {
        progressPanel.start();
      }
    }
  }

  // Opens the wait dialog, unless a slow calculation is already nearly done, in which case it waits a little longer
  private void showWaitDialogIfNeeded(boolean slow) {
    synchronized (lock) {
      // Nothing is done once stopProgress has run or a dialog is already open.
      if (!busy || waitDialog != null) {
        return;
      }

      // Example: at the 5 s mark with 85 % done, the 3 s timer defers the dialog to about 8 s.
      // With 40 % done, the dialog opens at once. The second call passes slow false, so it always
      // opens the dialog.
      if (slow && percentDone >= 80) {
        mediumTimer.start();
      } else {
        SwingStyles.runOnEdt(new Runnable() {
          public void run() {
            showWaitDialog(pendingUpdate);
          }
        });
      }
    }
  }

  public boolean isBusy() {
    synchronized (lock) {
      return busy;
    }
  }

  /** The views mark the panel busy or done under this name (as {@link #startProgress}, {@link #stopProgress}). */
  public void setBusy(boolean busy) {
    if (busy) {
      startProgress();
    } else {
      stopProgress();
    }
  }

  public void updateProgress(final ProgressUpdate ui) {
    FrontendUi.runOnEventThread(new Runnable() {
      public void run() {
        handleProgress(ui);
      }
    });
  }
  private void handleProgress(ProgressUpdate ui) {
    // The percentage is recorded before the lock is taken, so the 80 % check sees it even while
    // the dialog is not yet open.
    percentDone = ui.getPercent();
    synchronized (lock) {
      if (waitDialog != null) {
        updateWaitDialog(ui);
      } else {
        pendingUpdate = ui;
      }
    }
  }

  private void updateWaitDialog(ProgressUpdate ui) {
    // Requires non-null details and phase; the report is read without checks here.
    ProgressDetails details = ui.getDetails();

    waitDialog.setFooter(details.getPhase().getMessage());
    waitDialog.setMessage(details.getMessage());
    waitDialog.setProgress(ui.getPercent());
  }

  private void showWaitDialog(ProgressUpdate ui) {
    String defaultMessage;
    // Without a stored report, the footer starts with a generic text until the first update
    // arrives.
    if (ui != null) {
      defaultMessage = ui.getDetails().getPhase().getMessage();
    } else {
      defaultMessage = "Calculating ...";
    }

    waitDialog = ProgressDialog.create(getHost().getView().getOwnerWindow(), "Please wait", false, defaultMessage, null, true, null, null);
    waitDialog.setProgressVisible(false);
    // Closing the dialog abandons the wait: progress is reset, the actions are usable again, and
    // the view is told the calculation was cancelled.
    waitDialog.setCloseAction(new Runnable() {
      public void run() {
        stopProgress();
        setActionsEnabled(true);
        onCancelled();
      }
    });
    // Skip does not close anything itself; it only asks the session controller to cancel the
    // running operation.
    waitDialog.setSkipAction(new Runnable() {
      public void run() {
        getSessionController().cancelOperation();
      }
    });

    // The dialog replaces the small spinner, so both are never shown together.
    progressPanel.stop();
    progressPanel.setVisible(false);

    if (ui != null) {
      updateWaitDialog(ui);
    }

    waitDialog.setVisible(true);
  }

  protected void onCancelled() {
    getHost().getView().calculationCancelled();
  }

  public void activate() {}

  public void addInfoRows(List<InfoRow> infoRows) {
    HeapWalkerView hwv = view.getView();
    // The tracker is the selection step of the current set; it supplies both the title and the
    // short description.
    SelectionStep summary = hwv.getTracker();

    infoRows.add(new InfoRow("Current object set", summary.getTitle()).markHtml());

    String history;
    if (hwv.hasSelectionSteps()) {
      // This link targets the anchor named "selection" that printHtml writes when selection steps
      // exist.
      history = "<a href=\"#selection\">See below</a>";
    } else {
      history = summary.getDescription();
    }
    infoRows.add(new InfoRow("Selection steps", history).markHtml());
  }

  public void printHtml(PrintWriter out, File appliedFilterExportFile) {
    HeapWalkerView hwv = view.getView();
    // Emits the full list of steps only when there are any, matching the "See below" link from
    // addInfoRows.
    if (hwv.hasSelectionSteps()) {
      out.print("<br /><br />");
      out.print("<a name=\"selection\">");
      view.getSelectionSteps().writeHtml(out, appliedFilterExportFile);
      out.print("</a>");
    }
  }

  public String getDisplayName(HeapObject object) {
    return getDisplayName(object, true);
  }

  public String getDisplayName(HeapObject object, boolean local) {
    return getHost().getView().getDisplayName(object, local);
  }

  public Action getUseAction() {
    return useAction;
  }

  protected void refreshControls() {

  }

  public void handleSelection(SelectionEvent e) {
    // With an active filter, the default shouldReapplyFilter (false) clears it via
    // applyFilter(null, null); subclasses returning true have it applied again to the new
    // selection.
    if (view.getView().getActiveFilter() != null) {
      if (shouldReapplyFilter()) {
        view.reapplyFilter();
      } else {
        view.applyFilter(null, null);
      }
    }

    updateSizePanel();
    refresh();
  }

  public OptionSelector getObjectsSelector() {
    return objectsChooser;
  }

  public OptionSelector getSizesSelector() {
    return sizesChooser;
  }

  public void refresh() {
    HeapWalkerView hwv = view.getView();
    // A hidden view is not rebuilt; the work is skipped until a refresh happens while it is
    // showing.
    if (!hwv.isShowing()) {
      return;
    }

    // Option models come fresh from the subclass each time, so selectors reflect the current set.
    objectsChooser.setModel(createObjectsModel());
    sizesChooser.setModel(createSizesModel());
    hwv.resetView();

    FilterProvider filterProvider = getFilterProvider();
    ExportViewAction exportAction = null;
    // With a filter provider, it receives this panel, supplies the export action and performs the
    // update. Without one, the view updates itself and the export action is cleared to null.
    if (filterProvider != null) {
      filterProvider.attach(this);
      exportAction = filterProvider.getExportAction();
      filterProvider.update();
    } else {
      hwv.update();
    }
    hwv.setExportAction(exportAction);
  }

  public SelectionEvent getPendingSelection() {
    return null;
  }

  public void restoreSelection(SelectionEvent e) {}

  public void updateSizePanel() {
    HeapWalkerView hwv = view.getView();
    sizePanel.update(hwv.getTracker());
  }

  public void showSettings() {
    view.getView().getInspectionPanel().showTab(HeapWalkerSettings.SettingsTab.GENERAL);
  }

  public void sessionChanged(SessionEvent event) {}

  /**
   * Hooks of the panel's life in the heap walker, which the views of a set override: the heap walker
   * was reset (initially: for a new heap dump), the selection moved away from the set (the view saves
   * what it shows into its state) or came back to it (the view shows its state again, null for a new
   * set), and the view filters of the session changed. They do nothing here.
   */
  public void onReset(boolean initial) {}

  /** A new state of the view's kind, for {@link #onSelectionCleared} to fill; null for a view that keeps none. */
  public PanelState getObjectSelection() {
    return null;
  }

  public void onSelectionCleared(PanelState state) {}

  public void onSelectionChanged(PanelState state) {}

  public void onFilterChanged(SessionEvent event) {}

  /** A request for the current set starts: a view may keep what it shows (its selection) for the answer. */
  public void onPreRefresh() {}

  /** The set's refresh is done (the steps are enabled again); a view may act on its new data. */
  public void onPostRefresh() {}

  public void deactivate(boolean switchingToAnotherPerspective) {
    // Dropping the selected action means useSelectedIfPossible does nothing until
    // setSelectedAction is called again.
    selectedAction = null;
    // The spinner is stopped only on a perspective switch; within the same perspective it keeps
    // its state.
    if (switchingToAnotherPerspective) {
      progressPanel.stop();
      progressPanel.setVisible(false);
    }
  }

  public abstract String getTitle();

  protected abstract ObjectSetAction getDefaultAction();

  protected abstract JPanel createContentPanel();

  protected abstract Action getApplyAction();

  protected abstract OptionModel createObjectsModel();

  protected abstract OptionModel createSizesModel();

  public abstract FilterProvider getFilterProvider();

  protected void initComponents() {
    // Order matters: the use button is built from the action, the layout adds the built
    // components, and restoreUseAction needs the button.
    createActions();
    createComponents();
    layoutPanel();
    restoreUseAction();
  }

  protected void addButtons(Box buttonBox) {
    buttonBox.add(useButton);
    buttonBox.add(useMenuButton);
  }

  protected void addMenus(Box menuBox) {
    // do nothing by default
  }

  protected void createActions() {
    useAction = new UseSelectedInstancesAction(this);
  }

  protected void createComponents() {
    // Passing the action sets the button's text from it, so the fixed label is set afterwards.
    useButton = new JButton(useAction);
    useButton.setText("Use Selected");
    SwingStyles.resetButton(useButton);
    ButtonStyles.style((AbstractButton) useButton);

    useMenuButton = new PopupMenuButton("Use ...", PopupMenuButton.DEFAULT_STYLE, createUseMenu());
    ButtonStyles.style((AbstractButton) useMenuButton);

    useMenuButton.setHorizontalTextPosition(SwingConstants.LEFT);

    titleLabel = new JLabel(getDefaultActionName());
    Font titleFont = titleLabel.getFont();
    // Title font: bold at 1.3 times the label's default size.
    titleLabel.setFont(titleFont.deriveFont(Font.BOLD, 1.3f * titleFont.getSize()));

    sizePanel = new RetainedSizePanel(this);
    sizePanel.setBackground(view.getBackground());

    objectsChooser = new OptionSelector(getHost().getView().getObjectOptions(), null);
    sizesChooser = new OptionSelector(getHost().getView().getSizeOptions(), null);

    progressPanel = new InfiniteProgressPanel() {
      // Fixed 20 by 20 preferred size keeps the spinner small inside the header row.
      public Dimension getPreferredSize() {
        return new Dimension(20, 20);
      }
    };
    // Hidden until the 200 ms timer decides the work is long enough to show it.
    progressPanel.stop();
    progressPanel.setVisible(false);

    // All three timers fire once per start, on the event thread, and each step re-checks busy
    // under the lock.
    delayedProgressTimer = new Timer(200, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showProgressIndicator();
      }
    });
    delayedProgressTimer.setRepeats(false);

    slowTimer = new Timer(5000, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showWaitDialogIfNeeded(true);
      }
    });
    slowTimer.setRepeats(false);

    mediumTimer = new Timer(3000, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showWaitDialogIfNeeded(false);
      }
    });
    mediumTimer.setRepeats(false);
  }

  protected JPopupMenu createUseMenu() {
    return new JPopupMenu();
  }

  public InfiniteProgressPanel getProgressPanel() {
    return progressPanel;
  }

  protected void layoutPanel() {
    setBackground(view.getBackground());

    // One growing column and two rows: the header at its natural height, and the content row that
    // takes the remaining space.
    setLayout(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));
    add(createHeaderPanel(), "growx");
    contentPanel = createContentPanel();

    wrapperPanel = new JPanel(new BorderLayout());
    wrapperPanel.setBackground(getBackground());
    wrapperPanel.add(contentPanel, BorderLayout.CENTER);

    add(wrapperPanel, "grow");
  }

  private JPanel createButtonPanel() {
    JPanel pRight = new JPanel(new MigLayout("insets 0", "[]push[]"));
    pRight.setBackground(getBackground());

    Box buttonBox = createButtonBox();
    addButtons(buttonBox);
    pRight.add(buttonBox);

    Box menuBox = createButtonBox();
    addMenus(menuBox);
    pRight.add(menuBox);

    return pRight;
  }

  private Box createButtonBox() {
    Box buttonBox = Box.createHorizontalBox();
    int height = UiMetrics.BUTTON_SIZE.height;
    // A zero-width filler at button height keeps each box as tall as a button, even when addMenus
    // adds nothing.
    buttonBox.add(new Box.Filler(new Dimension(0, height), new Dimension(0, height), new Dimension(0, height)));
    return buttonBox;
  }

  private JPanel createHeaderPanel() {
    // The added "0[]" row, with no gap above it, holds the button panel when isButtonPanelVisible
    // is true.
    JPanel headerPanel = new ScrollablePanel(new MigLayout("insets 2 0 0 3", getHeaderColumnConstraints(), getHeaderRowConstraints() + "0[]"));
    headerPanel.setBackground(getBackground());

    JLabel label = new JLabel(getHeaderText());
    Font font = label.getFont();

    // Compact-font platforms get a 1.1 factor instead of 1.3, so the header text stays
    // proportionate.
    label.setFont(font.deriveFont(Font.BOLD, (Platform.CURRENT.usesCompactFonts() ? 1.1f : 1.3f) * font.getSize()));
    addHeaderComponents(headerPanel, label);

    if (isButtonPanelVisible()) {
      headerPanel.add(createButtonPanel(), "newline, spanx, growx");
    }

    headerPanel.setPreferredSize(PANEL_SIZE);
    headerPanel.setMinimumSize(PANEL_SIZE);

    return headerPanel;
  }

  public Dimension getPreferredSize() {
    return new Dimension(200, 200);
  }

  protected String getHeaderColumnConstraints() {
    return "[][grow]";
  }

  protected String getHeaderRowConstraints() {
    return "[grow, align top]";
  }

  protected void addHeaderComponents(JPanel headerPanel, JLabel label) {
    // The label and the spinner share one cell, stacked vertically. The size panel in its
    // borderless scroller fills the growing second column.
    headerPanel.add(label, "split 2, flowy");
    headerPanel.add(progressPanel);

    JScrollPane scroller = new JScrollPane(sizePanel);
    scroller.getViewport().setBackground(getBackground());
    scroller.setBorder(BorderFactory.createEmptyBorder());
    headerPanel.add(scroller, "grow");
  }

  protected String getHeaderText() {
    return "Current object set:";
  }

  protected boolean isButtonPanelVisible() {
    return true;
  }

  protected void restoreUseAction() {
    // setAction replaces the button text with the action's name, so the current text is saved and
    // put back afterwards.
    if (getApplyAction() != null) {
      String pName = useButton.getText();
      useButton.setAction(useAction);
      useButton.setText(pName);
    }
  }

  protected Component createSeparator() {
    return Box.createHorizontalStrut(6);
  }

  public void setSelectedAction(ObjectSetAction action) {
    selectedAction = action;
  }

  public void setObjectsAvailable(boolean objectsAvailable) {
    // The button may not exist yet when the panel was built without init. It is enabled only if
    // objects exist and the session controller reports it is ready.
    if (useButton != null) {
      useButton.getAction().setEnabled(objectsAvailable && getSessionController().isReady());
    }
  }

  /** The views enable the use button under this name (as {@link #setObjectsAvailable}). */
  public void updateUseEnabled(boolean enabled) {
    setObjectsAvailable(enabled);
  }

  public int getObjectSetId() {
    return (view.getView().getCurrentSet().getId());
  }

  /** Makes the request's objects a new set, selected by the step. */
  public void applyObjectSet(DataSetRequest request, SelectionStep step) {
    view.getView().applyObjectSetRequest(request, step);
  }

  public void showResult(QueryResult result, SelectionStep summary) {
    setActionsEnabled(false);
    view.getView().showResult(result, summary);
  }

  public SessionController getSessionController() {
    return view.getView().getFrontend().getSessionController();
  }

  /** The reference views ask for the session's controller under this name. */
  public SessionController getController() {
    return getSessionController();
  }

  protected JButton getUseButton() {
    return useButton;
  }

  protected PopupMenuButton getUseMenuButton() {
    return useMenuButton;
  }

  public String formatTime(int gcEpoch) {
    // A value of 0 means no time is known, so "n/a" is returned instead of a time relative to the
    // snapshot start.
    if (gcEpoch == 0) {
      return "n/a";
    }

    StringBuilder timeBuilder = new StringBuilder();
    appendTime(gcEpoch, timeBuilder);
    timeBuilder.append(" (h:m:s)");
    return timeBuilder.toString();
  }

  // Appends the time since the snapshot start as h:m:ss.t
  public void appendTime(int gcEpoch, StringBuilder timeBuilder) {
    // gcEpoch is divided by 10 before the snapshot's start time is subtracted. The rest is split
    // into hours, minutes, seconds and tenths using the ZoomState constants. Example: 1 HOUR_MS
    // plus 2 MINUTE_MS plus 5 SECOND_MS plus 0.45 SECOND_MS appends "1:2:05.4". Only seconds are
    // zero-padded, and tenths are truncated.
    int timestamp = gcEpoch / 10 - view.getView().getSnapshotInfo().getStartTime();
    int hours = timestamp / ZoomState.HOUR_MS;
    timestamp -= hours * ZoomState.HOUR_MS;
    int minutes = timestamp / ZoomState.MINUTE_MS;
    timestamp -= minutes * ZoomState.MINUTE_MS;
    int seconds = timestamp / ZoomState.SECOND_MS;
    timestamp -= seconds * ZoomState.SECOND_MS;
    int tenths = (int) (timestamp / (ZoomState.SECOND_MS / 10d));
    timeBuilder.append(hours).append(':').append(minutes).append(':');
    if (seconds < 10) {
      timeBuilder.append('0');
    }
    timeBuilder.append(seconds).append('.').append(tenths);
  }

  public void useSelectedIfPossible() {
    // Runs only after an action was selected, while the use button is enabled and the subclass
    // allows it.
    if (selectedAction != null && useButton.isEnabled() && canUseSelected()) {
      useSelected();
    }
  }

  protected boolean canUseSelected() {
    return true;
  }

  public void useSelected() {
    // Locking the view keeps the applied action and the recorded last action together against
    // other code that locks the same view.
    synchronized (view.getView()) {
      ObjectSetAction action = selectedAction != null ? selectedAction : getDefaultAction();
      ActionEvent e = new ActionEvent(this, 0, null);
      // The subclass's apply action does the work; the chosen action is only recorded as the
      // view's last action.
      getApplyAction().actionPerformed(e);
      view.getView().setLastAction(action);
    }
  }

  private String getDefaultActionName() {
    ObjectSetAction action = getDefaultAction();
    if (action != null) {
      return (String) action.getValue(Action.NAME);
    } else {
      return "";
    }
  }

  public void viewShown() {

  }

  @Override
  public void exportPerformed(ExportRequest request) {
    // The check box exists only after addOptionComponents has run. When it is ticked, the
    // selection steps go to their own XML file next to the export.
    if (exportSeparatelyBox.isSelected()) {
      XmlExport.write(getSelectionStepsFile(request.getFile()), new Document(view.getSelectionSteps().toElement()), this);
      FrontendUi.showMessage(this, "Separate export of selection steps",
          "The selection steps will be exported in XML format to a file\nwith the same name and the suffix \"_selection_steps.xml\".",
          JOptionPane.INFORMATION_MESSAGE, MessageId.SELECTION_STEPS_EXPORT);
    }
  }

  private File getSelectionStepsFile(File exportedFile) {
    String path = exportedFile.getPath();
    // Everything from the last dot on is replaced. Example: "out/report.html" becomes
    // "out/report_selection_steps.xml".
    return new File(path.substring(0, path.lastIndexOf('.')) + "_selection_steps.xml");
  }

  @Override
  public void addOptionComponents(JPanel optionsPanel, Multimap<JComponent, CommandContext> contextMap) {
    exportSeparatelyBox = new JCheckBox("Export selection steps separately");
    optionsPanel.add(exportSeparatelyBox);
    // The check box is tied to each command context that is a view export, so it applies only to
    // those contexts.
    for (CommandContext context : CommandContext.values()) {
      if (context.isViewExport()) {
        contextMap.put(exportSeparatelyBox, context);
      }
    }
  }

  @Override
  public void loadOptions() {
    // loadOptions and saveOptions also use the box created in addOptionComponents, which therefore
    // has to run first.
    exportSeparatelyBox.setSelected(getExportSettings().isExportSelectionStepsSeparately());
  }

  @Override
  public void saveOptions() {
    getExportSettings().setExportSelectionStepsSeparately(exportSeparatelyBox.isSelected());
  }

  private ExportSettings getExportSettings() {
    return AppContext.getInstance().getGeneralSettings().getExportSettings();
  }

  protected ViewContext getViewContext() {
    return view.getView().getViewContext();
  }

  protected boolean shouldReapplyFilter() {
    return false;
  }

  public void viewHidden() {

  }

  public void stateRestored() {

  }

}
