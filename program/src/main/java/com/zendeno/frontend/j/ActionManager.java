/*
 * Gathers the recording actions of the sidebar views into one map keyed by action id and switches
 * them on and off as a group. The constructor registers each action, gives it a default icon and
 * attaches a listener that refreshes the status bar and the stop action whenever an action's
 * "recording" or "enabled" property changes. The set of active actions comes from the session's
 * recorded state when it is present, and otherwise from the actions that are currently recording.
 * Recording profiles store the ids of the active actions (importSelection) and switch actions back
 * to match such a list (applyState).
 */
package com.zendeno.frontend.j;

import com.welneria.framework.gui.viewselector.ItemNode;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.welneria.framework.gui.viewselector.ViewSelector;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.zendeno.core.snapshot.SnapshotLoader.ProbeRecordedState;
import com.zendeno.core.snapshot.SnapshotLoader.RecordedState;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.recordingprofiles.NameDialog;
import com.zendeno.frontend.calltracer.CallTracerView;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;
import com.zendeno.frontend.probe.ProbePanel2;
import com.zendeno.frontend.views.common.actions.RecordingAction;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.RecordingProfile;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionManager {
  /**
   * Shared icon placed under "commonIcon" on every registered action that has no such value yet.
   */
  private static final Object recordIcon = FrontendUi.loadImage("record_generic_16.png"); //$NON-NLS-1$

  private FrontendWindow frame;
  /**
   * Linked map, so values iterate in registration order; a second action with the same id replaces
   * the first under that key.
   */
  private Map<String, RecordingAction> actions = Maps.newLinkedHashMap();
  
  public ActionManager(FrontendWindow frame) {
    this.frame = frame;

    ViewSelector viewSelector = frame.getMainPanel().getSidebar();
    register(viewSelector.getItemByClass(TracerContext.class).getRecordingAction());
    register(viewSelector.getItemByClass(CallTracerView.class).getStartStopAction());
    register(viewSelector.getItemByClass(MethodStatisticsView.class).getRecordAction());
    register(viewSelector.getItemByClass(LiveMemoryView.class).getFilterPanel());
    register(viewSelector.getItemByClass(MonitorsView.class).getMonitorTree());
    // Probe panels sit under each CliOptions node, so their actions are registered too, with their
    // probe ids as keys.
    for (ItemNode cliOptionsNode : viewSelector.findNodesByClass(CliOptions.class))
      for (ViewItem viewItem : viewSelector.getItemsUnder(cliOptionsNode))
        if (viewItem instanceof ProbePanel2)
          register(((ProbePanel2) viewItem).getRecordingAction());

    // Recomputes the stop action whenever the reset action's enabled state changes.
    PropertyChangeListener listener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("enabled")) //$NON-NLS-1$
          updateEnabled();
      }
    };
    frame.getResetAction().addPropertyChangeListener(listener);
  }

  public void deselectAll() {
    for (RecordingAction action : getActiveActions())
      setActionState(action, false);
  }

  /**
   * An unknown name gives null from the map, which setActionState ignores.
   */
  private void setActionByName(String actionName, boolean enabled) {
    setActionState(actions.get(actionName), enabled);
  }
  
  /**
   * Built-in kinds map to fixed keys ("cpu", "alloc" and so on); an unavailable state gives an
   * empty list.
   */
  private List<RecordingAction> getActionsFor(RecordedState state) {
    List<RecordingAction> result = Lists.newArrayList();
    if (state.isAvailable()) {
      if (state.hasCpuData())
        result.add(actions.get("cpu")); //$NON-NLS-1$
      if (state.hasAllocationData())
        result.add(actions.get("alloc")); //$NON-NLS-1$
      if (state.hasCallTracerData())
        result.add(actions.get("callTracer")); //$NON-NLS-1$
      if (state.hasMethodStatistics())
        result.add(actions.get("methodStatistics"));
      if (state.hasMonitorData())
        result.add(actions.get("monitors")); //$NON-NLS-1$

      // Recorded probes are matched to actions by probe name; probes without a registered action
      // are skipped.
      for (String probeName : state.getProbeNames()) {
        ProbeRecordedState probeState = state.getProbeState(probeName);
        if (probeState.isRecorded()) {
          RecordingAction probeAction = actions.get(probeName);
          if (probeAction != null)
            result.add(probeAction);
        }
      }
    }
    return result;
  }

  private List<RecordingAction> getRecordingActions() {
    List<RecordingAction> result = Lists.newArrayList();
    for (RecordingAction action : actions.values())
      if (action.isRecording())
        result.add(action);
    return result;
  }

  /**
   * Returns true at the first action that reports isRecording; with no actions registered it
   * returns false.
   */
  private boolean isAnyEnabled() {
    for (RecordingAction action : actions.values())
      if (action.isRecording())
        return true;
    return false;
  }

  /**
   * The action flips its own state in actionPerformed, so it is fired only when it differs from
   * the requested state. For example, a recording action with enabled=true returns at once, while
   * enabled=false fires it once.
   */
  private void setActionState(RecordingAction action, boolean enabled) {
    if (action == null || action.isRecording() == enabled)
      return;
    action.actionPerformed(new ActionEvent(frame.getFrame().getContentPane(), 0, null));
  }

  private PropertyChangeListener recordingListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      String name = evt.getPropertyName();
      if (name.equals("recording") || name.equals("enabled")) //$NON-NLS-1$ //$NON-NLS-2$
        refreshActions();
    }
  };
  
  private void register(RecordingAction action) {
    if (action.getValue("commonIcon") == null) //$NON-NLS-1$
      action.putValue("commonIcon", recordIcon); //$NON-NLS-1$
    action.addPropertyChangeListener(recordingListener);
    actions.put(action.getId(), action);
  }

  private void updateEnabled() {
    // The stop action is enabled only while some action records and the session is not in snapshot
    // mode.
    frame.getStopAction().setEnabled(isAnyEnabled() && !frame.getSessionController().isSnapshotMode());
  }

  public void refreshActions() {
    frame.getStatusBar().showActiveRecordings(getActiveActions());
    updateEnabled();
  }
  
  private List<RecordingAction> getActiveActions() {
    // A non-null recorded state means a snapshot's recorded data decides; otherwise the live
    // recording flags decide.
    RecordedState state = frame.getSessionController().getHeapDumpInfo();
    return (state != null) ? getActionsFor(state) : getRecordingActions();
  }
  
  public void importSelection() {
    List<RecordingProfile> list = AppContext.getInstance().getGeneralSettings().getRecordingProfiles();
    // A null name means the prompt was cancelled and nothing is stored.
    String name = NameDialog.promptForName("", frame.getMainPanel(), list, null); //$NON-NLS-1$
    if (name != null) {
      RecordingProfile profile = new RecordingProfile();
      profile.setName(name);
      List<String> acts = profile.getActionNames();
      for (RecordingAction action : getActiveActions())
        acts.add(action.getId());
      // The new profile is appended to the settings list, saved, and then the reset action reloads
      // its profiles so that the new one appears.
      list.add(profile);
      AppContext.getInstance().save();
      frame.getResetAction().refreshProfiles();
    }
  }
  
  public void applyState(RecordingProfile profile) {
    // Despite its name, this set ends up holding the actions to switch off. Example: with {cpu,
    // alloc} active and a profile of [alloc, monitors], alloc is removed from the set, alloc and
    // monitors are switched on (alloc is a no-op), and then cpu is switched off.
    Set<String> turnOnList = Sets.newHashSet();
    for (RecordingAction action : getActiveActions())
      turnOnList.add(action.getId());
    for (String name : profile.getActionNames()) {
      turnOnList.remove(name);
      setActionByName(name, true);
    }
    for (String name : turnOnList)
      setActionByName(name, false);
  }
}
