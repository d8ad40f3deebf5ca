/*
 * Serves as the sidebar section for one RecordingKind category and keeps one probe panel per
 * probe, indexed both by probe id and by probe name. Built-in probes of the category get panels in
 * the constructor. For custom categories, panels for other probes are added as ProbesMessage data
 * arrives and are removed again when the session stops. Session messages are handled on the event
 * thread, and snapshot or live data is forwarded to every panel. For command-line export, the
 * probeid option picks a probe and a view by name. The current probe data source is written and
 * read under a private lock.
 */
package com.zendeno.frontend.j;

import com.welneria.framework.gui.viewselector.ItemNode;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.welneria.framework.gui.viewselector.ViewSelector;
import com.zendeno.agent.probe.Probe;
import com.zendeno.api.agent.probe.Unit;
import com.zendeno.cli.CliOption;
import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.comm.data.ProbeUpdateMessage;
import com.zendeno.core.comm.data.ProbesMessage;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotLoader.ProbeRecordedState;
import com.zendeno.core.snapshot.SnapshotLoader.RecordedState;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.core.model.CallTreeNode;
import com.zendeno.core.model.ProbeDataSource;
import com.zendeno.frontend.ExportJob;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.FrontendContext;
import com.zendeno.frontend.views.probes.BuiltInProbeConfig;
import com.zendeno.frontend.probe.CategoryIcons;
import com.zendeno.frontend.probe.ProbeConfig;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.j.g.actions.TimeLineAction;
import com.zendeno.frontend.probe.ProbePanel2;
import com.zendeno.frontend.probe.ProbeView;
import com.zendeno.frontend.j.g.actions.TelemetryAction;
import com.zendeno.frontend.j.g.actions.TrackerAction;
import com.zendeno.frontend.probe.telemetry.ProbeTelemetriesView;
import com.zendeno.frontend.probetracker.ProbeTrackerView;
import com.zendeno.session.ProbeData;
import com.zendeno.session.RecordingKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class CliOptions extends AbstractProfilerView implements MessageListener, FrontendContext {
  /** What getTimeLine answers without a time line: a component that is never shown. */
  private static final JComponent NO_TIME_LINE = new JPanel();
  /**
   * Identifier returned by getViewId.
   */
  private static final String viewId = "zendeno.views.probes";
  
  /**
   * The view option for exporting a specific probe.
   */
  public static final String PROBE_ID_KEY = "probeid";
  
  /**
   * The CLI option for exporting a specific probe.
   */
  public static final CliOption probeIdOption = new CliOption(PROBE_ID_KEY,
      "[id]", "The internal ID of the probe that should be exported. Run \"jpexport --listProbes\" to list all available built-in probes and for an explanation of custom probe names.");

  /**
   * The probe ID option (probeIdOption), as the probe comparisons add it to their options.
   */
  public static final CliOption PROBE_ID = probeIdOption;
  
  /**
   * Both maps hold the same panels; createProbePanel and removeProbe always update them together.
   */
  private Map<Integer, ProbePanel2> probesById;  
  private Map<String, ProbePanel2> probesByName;
  private RecordingKind category;
  
  private ProbeDataSource probeSource;
  /**
   * Guards probeSource only.
   */
  private final Object lock = new Object() {};

  public CliOptions(FrontendWindow frontend, RecordingKind category) {
    super(frontend, defaultState);
    probesById = new HashMap<Integer, ProbePanel2>();
    probesByName = new HashMap<String, ProbePanel2>();    

    this.category = category;
    setTitle(category.getDisplayName());
    // Built-in panels exist before the message listeners are added, so a ProbesMessage for a
    // built-in probe finds its panel by id and updates it instead of adding a new one.
    createProbes();
    
    SessionController controller = frontend.getSessionController();
    controller.addMessageListener(ProbesMessage.class, this);
    controller.addMessageListener(ProbeUpdateMessage.class, this);
  }
  
  public RecordingKind getCategory() {
    return category;
  }

  /**
   * The probe views are made in this section: their availability model is the section's.
   */
  @Override
  public DetailColumn<FrontendWindow> getViewSet() {
    // Returns getProvider().
    return getProvider();
  }

  /**
   * The window's view group of the class, as the probe views find the other groups.
   */
  @Override
  public <T> T getService(Class<T> type) {
    return getFrontend().getMainPanel().getService(type);
  }

  @Override
  public void onEvent(ProfilerMessage context) {
    // Both message types are deferred to the event thread; the data is captured in a final local
    // so the runnables can use it.
    final ProfilingData data = context.getData();
    if (data instanceof ProbesMessage) {
      FrontendUi.runOnEventThread(new Runnable() {
        @Override
        public void run() {
          updateProbes((ProbesMessage) data);
        }
      });
    } else if (data instanceof ProbeUpdateMessage) {
      FrontendUi.runOnEventThread(new Runnable() {
        @Override
        public void run() {
          applyProbeUpdate((ProbeUpdateMessage) data);
        }
      });
    }
  }
  
  private void updateProbes(ProbesMessage windowSpec) {
    for (Probe probe : windowSpec.getProbes().values()) {
      // A known id updates the existing config and reattaches the panel only when update reports a
      // change; an unknown id goes to addProbe.
      ProbePanel2 panel = probesById.get(probe.getId());
      if (panel != null) {        
        ProbeConfig config = panel.getConfig();
        if (config.update(probe))
          config.setPanel(panel);
      } else {
        addProbe(probe);
      }
    }
  }
  
  private void addProbe(Probe probe) {
    // Only probes without a built-in definition are added here
    if (category.isCustom() && ProbeData.forName(probe.getName()) == null) {
      ProbeConfig probeConfig = new ProbeConfig(probe);
      // createProbePanel registers the panel in both maps, the sidebar and the panel list, and the
      // config gets the panel back.
      probeConfig.setPanel(createProbePanel(probeConfig));
    }
  }
  
  private void applyProbeUpdate(ProbeUpdateMessage update) {
    for (ProbeUpdateMessage.ProbeUpdate u : update.getUpdates()) {
      // Updates are matched by probe name; a name with no panel, or a panel without a probe panel,
      // is skipped.
      ProbePanel2 panel = probesByName.get(u.getProbeName());
      if (panel != null) {
        ProbePanel p = panel.getProbePanel();
        if (p != null) {
          ProbeTelemetriesView telemetryView = (ProbeTelemetriesView) p.findView(TelemetryAction.class);
          if (telemetryView != null)
            telemetryView.update(update);
          
          ProbeTrackerView trackerView = (ProbeTrackerView) p.findView(TrackerAction.class);
          if (trackerView != null)
            trackerView.update(update);
        }
      }
    }
  }
  
  @Override
  public void notifySessionStopped() {
    // With the source cleared, getProbeData returns null until live data sets a new one.
    setProbeSource((ProbeDataSource) null);
    
    // Panels whose config is not a BuiltInProbeConfig are collected first, because removeProbe
    // removes entries from probesById while its values would still be in use.
    List<ProbePanel2> panels = new ArrayList<ProbePanel2>();
    for (ProbePanel2 panel : probesById.values())
      if (!(panel.getConfig() instanceof BuiltInProbeConfig))
        panels.add(panel);
    
    for (ProbePanel2 panel : panels)
      removeProbe(panel);
    
    super.notifySessionStopped();
  }
  
  private void createProbes() {
    // One panel for each ProbeData whose recording kind equals this section's category.
    for (ProbeData data : ProbeData.values())
      if (category == data.getRecordingKind())
        createProbePanel(new BuiltInProbeConfig(data, getFrontend()));
  }
  
  private ProbePanel2 createProbePanel(ProbeConfig config) {
    ProbePanel2 panel = new ProbePanel2(this);
    panel.setConfig(config);
    probesById.put(config.getId(), panel);
    probesByName.put(config.getName(), panel);
    ViewSelector viewSelector = getViewSelector();
    // The sidebar node is added only when the sidebar exists; the panel is added to the panel list
    // either way.
    if (viewSelector != null)
      viewSelector.addItemTo(panel, getProbeNode());
    
    addPanel(panel);

    return panel;
  }
  
  private void removeProbe(ProbePanel2 probePanel) {
    probesById.remove(probePanel.getConfig().getId());
    probesByName.remove(probePanel.getConfig().getName());
    
    // Removes each child of this section's node whose item is this panel, then removes the panel
    // from the panel list and releases it.
    Enumeration nodes = getProbeNode().children();
    while (nodes.hasMoreElements()) {
      ItemNode node = (ItemNode) nodes.nextElement();
      if (node.getItem() == probePanel)
        getViewSelector().removeNode(node);
    }
    
    removePanel(probePanel);
    probePanel.release();
  }
  
  private ItemNode getProbeNode() {
    // Several sections of this class can exist, one per category, so the node is chosen by
    // category; if none matches, a RuntimeException is thrown.
    for (ItemNode node : getViewSelector().findNodesByClass(getClass()))
      if (((CliOptions) node.getItem()).getCategory() == category)
        return node;
    
    throw new RuntimeException("Probes section with category " + category + " is not registered in view selector");
  }
  
  private ViewSelector getViewSelector() {
    return getFrontend().getMainPanel().getSidebar();
  }

  @Override
  public Icon getIcon(boolean selected) {
    // The large icon when selected, the small one otherwise.
    return selected ? CategoryIcons.getLargeIcon(category)
        : CategoryIcons.getSmallIcon(category);
  }
  
  @Override
  public String getViewId() {
    return viewId;
  }

  @Override
  public void onProfileData(SnapshotInfo snapshot) {
    for (ProbePanel2 panel : probesById.values())
      panel.onProfileData(snapshot);
  }

  @Override
  public void onProfileDataWithTime(SnapshotInfo snapshot, ZendeNoConnection connection) {
    // The connection's probe source is stored before the panels update, so getProbeData can answer
    // from it during their refresh.
    setProbeSource(connection.getProbeDataSource());
    
    for (ProbePanel2 panel : probesById.values())
      panel.onTimedProfileData(snapshot);
  }
  
  public void refreshSelected() {
    ProbePanel2 panel = getSelectedProbe();
    if (panel != null)
      panel.refresh();
  }

  /** The time line view of the selected probe; a component that is not showing if there is none. */
  public JComponent getTimeLine() {
    FilterSection<FrontendWindow> view = findTimeLine();
    // Never null: NO_TIME_LINE stands in when no view is found.
    return view != null ? view : NO_TIME_LINE;
  }

  /** Updates the time line view of the selected probe. */
  public void refreshTimeLine() {
    FilterSection<FrontendWindow> view = findTimeLine();
    // Only a view that is a FilterProvider is updated; a null view fails instanceof and nothing
    // happens.
    if (view instanceof FilterProvider) {
      ((FilterProvider<?>) view).update();
    }
  }

  private FilterSection<FrontendWindow> findTimeLine() {
    ProbePanel2 panel = getSelectedProbe();
    // No selected probe panel, or no inner probe panel, yields null.
    ProbePanel probePanel = panel == null ? null : panel.getProbePanel();
    return probePanel == null ? null : probePanel.findView(TimeLineAction.class);
  }

  private ProbePanel2 getSelectedProbe() {
    ViewItem item = getViewSelector().getSelectedItem();
    if (item instanceof ProbePanel2)
      return (ProbePanel2) item;
    else
      return null;
  }
  
  @Override
  public List<FilterSection<FrontendWindow>> getSections(boolean listFilters) {
    // For listing in a custom category, a dummy probe with every feature switched on is built so
    // that all possible views are created and returned. A built-in category lists nothing.
    // Otherwise the selected probe's views are returned, and the assert requires a selected probe.
    if (listFilters) {
      if (category.isCustom()) {
        // Create a dummy probe panel that we can use to generate dummy filters from
        Probe dummyProbe = new Probe() {
          @Override
          public String getName() { return "dummy"; } //$NON-NLS-1$
        };
        dummyProbe.customTypeNames();
        dummyProbe.controlObjectView(true);
        dummyProbe.telemetry(true);
        dummyProbe.addCustomTelemetry("dummy", Unit.PLAIN, 1.0F); //$NON-NLS-1$
        dummyProbe.payload(true);
        dummyProbe.events(true);
        ProbePanel2 dummyPanel = new ProbePanel2(this);
        ProbeConfig probeConfig = new ProbeConfig(dummyProbe);
        dummyPanel.setConfig(probeConfig);
        probeConfig.setPanel(dummyPanel);
        ProbePanel probePanel = new ProbePanel(probeConfig, dummyPanel);
        probePanel.createViews();

        return probePanel.getViews();
      } else
        return Collections.emptyList();
    } else {
      ProbePanel2 selectedProbe = getSelectedProbe();
      assert selectedProbe != null;
      return selectedProbe.getProbePanel().getViews();
    }
  }
  
  @Override
  public boolean hasFilter(ExportJob exportJob) {
    // Check first for the specific probe ID
    String probeIdOption = exportJob.getOptions().getProperty(PROBE_ID_KEY);
    if (probeIdOption != null) {
      String alternativeProbeId = Probe.toAlternativeId(probeIdOption);
      for (ProbePanel2 probePanel : probesById.values()) {
        String name = probePanel.getConfig().getName();
        if (name.equalsIgnoreCase(probeIdOption)
            || name.equalsIgnoreCase(alternativeProbeId)) {
          SessionController controller = getFrontend().getSessionController();
          RecordedState recordedState = controller.getHeapDumpInfo();
          
          // The recorded check applies only when recorded data is available and includes probe
          // data; otherwise a name match alone answers true.
          if (recordedState.isAvailable() && recordedState.hasProbeData()) {
            if (isProbeUnrecorded(probeIdOption, alternativeProbeId, recordedState)) {
              System.err.println(
                  "No " + recordedState.getFailureReason() + " has been recorded in " //$NON-NLS-1$
                      + controller.getSnapshotFile().getName());
              return false;
            }
          }

          return true;
        }
      }
      
      return category.isCustom();
    } else {
      return false;
    }
  }
  
  private boolean isProbeUnrecorded(String probeIdOption, String alternativeProbeId,
      RecordedState recordedState) {
    // The primary id is tried first, then the alternative; a probe found under neither counts as
    // unrecorded.
    ProbeRecordedState probeState = recordedState.getProbeState(probeIdOption);
    if (probeState == null) {
      // Try the alternative probe ID
      probeState = recordedState.getProbeState(alternativeProbeId);
    }
    
    if (probeState == null) {
      return true;
    } else
      return !probeState.isRecorded();
  }

  @Override
  public List<CliOption> getOptions() {
    return Collections.singletonList(probeIdOption);
  }

  /**
   * View option <code>probeid</code> specifies which probe to export.
   */
  @Override
  public boolean loadSettings(Properties properties, String fileName) {
    // Each failing step prints to standard error and returns false. The steps are: require
    // probeid, find the panel, select it in the sidebar, select the view named by fileName,
    // restore its settings, show it, and finally update the session's views.
    String probeId = properties.getProperty(PROBE_ID_KEY);
    if (probeId == null || probeId.length() == 0) {
      System.err.println("Please specify the view option probeid to select a specific probe"); //$NON-NLS-1$
      return false;
    }
    
    // findProbeById matches names exactly and case-sensitively, and only among available configs;
    // the alternative id is tried second.
    ProbePanel2 probePanel = findProbeById(probeId);
    if (probePanel == null) {
      probePanel = findProbeById(Probe.toAlternativeId(probeId));
    }
    
    if (probePanel == null) {
      System.err.println("The probe with probe ID \"" + probeId + "\" could not be found in the snapshot."); //$NON-NLS-1$
      return false;
    }
    
    getViewSelector().selectItem(probePanel);
    ProbePanel probeTabbedPanel = probePanel.getProbePanel();
    
    if (!probeTabbedPanel.selectViewByName(fileName)) {
      System.err.println("The view name \"" + fileName + " could not be found for the probe with ID \"" + probeId
          + "\"."); //$NON-NLS-1$
      return false;
    }
    
    // The active view is cast to ProbeView; if restoring its settings fails, it is not shown.
    ProbeView probeView = (ProbeView) probeTabbedPanel.getActiveView();
    if (!probeView.restoreSettings(properties))
      return false;
    probeView.onShown();
    
    getFrontend().getSessionController().updateViews();
    
    return true;
  }
  
  private ProbePanel2 findProbeById(String probeId) {
    for (ProbePanel2 panel : probesById.values()) {
      ProbeConfig config = panel.getConfig();
      if (config.isAvailable() && config.getName().equals(probeId))
        return panel;
    }
    
    return null;
  }
  
  public ProbePanel2 getProbe(int probeId) {
    // Returns the panel for the id, or null when none is registered.
    ProbePanel2 probePanel = probesById.get(probeId);
    if (probePanel != null)
      return probePanel;
    return null;
  }
  
  public void setProbeSource(ProbeDataSource newProbeSource) {
    // Writes and the read in getProbeData share this lock, so a reader sees either the whole old
    // source or the new one.
    synchronized (lock) {
      probeSource = newProbeSource;
    }
  }
  
  public CallTreeNode getProbeData(int probeId) {
    synchronized (lock) {
      // Null when no source is set, for example after the session stops.
      return probeSource != null ? probeSource.getCallTree(probeId) : null;
    }
  }

}
