package com.zendeno.frontend.probe;

import com.zendeno.agent.probe.Probe;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.j.g.actions.AbstractViewAction;
import com.zendeno.frontend.j.g.actions.CallTreeAction;
import com.zendeno.frontend.j.g.actions.HotSpotAction;
import com.zendeno.frontend.j.g.actions.TelemetryAction;
import com.zendeno.frontend.j.g.actions.TrackerAction;
import com.zendeno.frontend.views.probe.ProbeNodeSource;
import com.zendeno.session.RecordingKind;
import com.zendeno.session.SessionConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * The descriptor of a probe panel ({@link ProbePanel2}) for a probe the session reports: the
 * agent's {@link Probe} with the names, texts and views the GUI shows for it. The probe section
 * makes one for each custom probe; {@code views.probes.BuiltInProbeConfig} is the one of a
 * built-in probe. Its views follow what the probe records: payloads give the call tree and hot
 * spots, and the tracker where something can be tracked.
 */
public class ProbeConfig implements ProbeDescriptor, ProbeNodeSource {
    private Probe probe;
    private List<AbstractViewAction> viewActions;
    /** Set by {@link ProbePanel2#setConfig}. */
    ProbePanel2 panel;

    public ProbeConfig(Probe probe) {
        this.probe = probe;
    }

    /**
     * Takes the probe as the session reports it again; true if what the GUI shows of it changed
     * (its name or what can be tracked), so that its panel is made again.
     */
    public boolean update(Probe newProbe) {
        // Only the name and the trackable objects count as a change. Any other difference replaces
        // the probe but keeps the panel and the cached view actions. Two null names are equal.
        boolean changed = !equalsIgnoreNull(probe.getName(), newProbe.getName())
                || !probe.getTrackableObjects().equals(newProbe.getTrackableObjects());
        probe = newProbe;
        if (changed) {
            // The cached actions are dropped, so getViewActions builds them again and adds or
            // leaves out the tracker as the new probe's trackable objects say.
            viewActions = null;
        }
        return changed;
    }

    private static boolean equalsIgnoreNull(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Makes the panel show this probe. */
    public void setPanel(ProbePanel2 panel) {
        // The panel field is not set here: setConfig sets it on this config and makes a new probe
        // panel for it.
        panel.setConfig(this);
    }

    public ProbePanel2 getPanel() {
        return panel;
    }

    /** The id under which the session reports the probe. */
    public int getId() {
        return probe.getId();
    }

    /** Whether the probe can be exported: a probe the session reports is. */
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getName() {
        return probe.getName();
    }

    @Override
    public String getProbeName() {
        return getName();
    }

    @Override
    public Probe getProbe() {
        return probe;
    }

    @Override
    public int getProbeId() {
        return getId();
    }

    @Override
    public String getRecordingName() {
        return getName();
    }

    @Override
    public String getCategory() {
        return RecordingKind.PROBES.getDisplayName();
    }

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public String getProbeKey() {
        return getName();
    }

    /**
     * The probe's definition as the snapshot's probe data are keyed by it: the probe, which is its
     * metadata (its telemetries, payloads and events).
     */
    @Override
    public MetaDataImpl getProbeDefinition() {
        // The probe is its own metadata, so the probe object itself is returned.
        return probe;
    }

    @Override
    public String getDisplayName() {
        return "Control Objects";
    }

    @Override
    public String getControlObjectsLabel() {
        return getDisplayName();
    }

    @Override
    public Icon getIcon() {
        return CategoryIcons.getSmallIcon(RecordingKind.PROBES);
    }

    @Override
    public String getTypeName(boolean plural) {
        return plural ? "Payloads" : "Payload";
    }

    @Override
    public String getNodeLabel(String text) {
        return text;
    }

    @Override
    public Icon getNodeIcon(String label) {
        return null;
    }

    @Override
    public ProbePanel getProbePanel() {
        // Null until a panel has been given this config.
        return panel != null ? panel.getProbePanel() : null;
    }

    @Override
    public String getRequestName() {
        return getName();
    }

    /** The probe's hot spots carry CPU times where the session records CPU data. */
    @Override
    public boolean isCpuRecording() {
        // False while no panel shows this config, since the session is only reached through the
        // panel's frontend.
        return panel != null && panel.getFrontend().getSessionController().isCpuRecording();
    }

    @Override
    public boolean hasBacktraces() {
        return probe.isPayload();
    }

    @Override
    public Icon getTypeIcon(String typeName) {
        return getIcon();
    }

    @Override
    public String getTypeDescription(String objectId) {
        return objectId;
    }

    @Override
    public String getDirectSuffix() {
        return "";
    }

    @Override
    public String getOperationSuffix(boolean deferred) {
        return "";
    }

    @Override
    public String getHint(LoadInfo vmInfo, SessionConfig sessionInfo) {
        return null;
    }

    /** An analysis of the probe's call tree asks for the whole payload tree. */
    @Override
    public int getDepth() {
        // Integer.MAX_VALUE stands for no depth limit.
        return Integer.MAX_VALUE;
    }

    @Override
    public String formatName(String name) {
        return getNodeLabel(name);
    }

    @Override
    public Icon iconFor(String name) {
        return getNodeIcon(name);
    }

    /** The probe call tree's view filter keeps its entries under the probe's id. */
    @Override
    public Integer getFilterKey() {
        return Integer.valueOf(getProbeId());
    }

    @Override
    public List<AbstractViewAction> getViewActions() {
        // Built once and kept until update reports a change. The list is unmodifiable because
        // every caller shares it. Its order is the order of the tool bar: call tree, hot spots,
        // telemetry, events, tracker.
        if (viewActions == null) {
            List<AbstractViewAction> actions = new ArrayList<AbstractViewAction>();
            if (probe.isPayload()) {
                actions.add(new CallTreeAction(this));
                actions.add(new HotSpotAction(this));
            }
            actions.add(new TelemetryAction(this));
            // Event views of a subclass go between the telemetry and the tracker.
            addEventActions(actions);
            if (!probe.getTrackableObjects().isEmpty()) {
                actions.add(new TrackerAction(this));
            }
            viewActions = Collections.unmodifiableList(actions);
        }
        return viewActions;
    }

    /** Adds the views of the probe's single events; the agent's probe does not say whether it has any. */
    protected void addEventActions(List<AbstractViewAction> actions) {
    }

    /**
     * No view of control objects is written yet ({@code views.probes.control} has only its
     * interface), so the probe's views hold none.
     */
    @Override
    public FilterSection<FrontendWindow> createControlObjectView(ProbePanel panel) {
        return null;
    }
}
