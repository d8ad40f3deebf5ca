package com.zendeno.frontend.views.probes;

import com.zendeno.agent.probe.Probe;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.j.g.actions.AbstractViewAction;
import com.zendeno.frontend.j.g.actions.ConnectionLeaksAction;
import com.zendeno.frontend.j.g.actions.EventAction;
import com.zendeno.frontend.j.g.actions.TimeLineAction;
import com.zendeno.frontend.probe.CategoryIcons;
import com.zendeno.frontend.probe.ProbeConfig;
import com.zendeno.frontend.views.probe.ProbeDataProvider;
import com.zendeno.session.ProbeData;

import java.util.List;

import javax.swing.Icon;

/**
 * The config of a built-in probe's panel: the probe section makes one for each built-in probe of
 * its group. Names, id and settings key come from the built-in probe; payloads are recorded where
 * the probe's payloads can be annotated.
 */
public class BuiltInProbeConfig extends ProbeConfig implements ProbeDataProvider {
    private final ProbeData data;
    private final FrontendWindow frontend;

    public BuiltInProbeConfig(ProbeData data, FrontendWindow frontend) {
        // The probe takes the built-in probe's name. Payloads are enabled only where that probe
        // supports annotation.
        super(new Probe(data.getName()).payload(data.supportsAnnotation()));
        this.data = data;
        this.frontend = frontend;
    }

    /** The built-in probe, which an analysis of the probe's call tree links to. */
    @Override
    public ProbeData getProbeData() {
        return data;
    }

    @Override
    public int getId() {
        return data.getProbeId();
    }

    /**
     * A built-in probe can be exported unless the session's recorded state lists the probes it
     * recorded and this one was not among them.
     */
    @Override
    public boolean isAvailable() {
        SnapshotLoader.RecordedState state = frontend.getSessionController().getHeapDumpInfo();
        // With no recorded state, or one without probe data, nothing speaks against the probe, so
        // it counts as available.
        if (state == null || !state.isAvailable() || !state.hasProbeData()) {
            return true;
        }
        // Looked up by name; a probe the state does not list counts as unavailable.
        SnapshotLoader.ProbeRecordedState probeState = state.getProbeState(getName());
        return probeState != null && probeState.isRecorded();
    }

    @Override
    public String getProbeKey() {
        // The string id serves as the settings key; getId returns the numeric probe id instead.
        return data.getId();
    }

    @Override
    public String getCategory() {
        return data.getRecordingKind().getDisplayName();
    }

    @Override
    public String getDescription() {
        return data.getName() + " probe";
    }

    @Override
    public Icon getIcon() {
        return CategoryIcons.getSmallIcon(data.getRecordingKind());
    }

    /**
     * Every built-in probe records single events (its time line and events); the JDBC probe's
     * connections also show where they were not closed.
     */
    @Override
    protected void addEventActions(List<AbstractViewAction> actions) {
        actions.add(new TimeLineAction(this));
        actions.add(new EventAction(this));
        // Compared by identity with the JDBC constant, so only that probe adds the connection
        // leaks action.
        if (data == ProbeData.JDBC) {
            actions.add(new ConnectionLeaksAction(this));
        }
    }

    @Override
    public boolean isCpuRecording() {
        // Read from the session on each call, so it follows changes to the CPU recording.
        return frontend.getSessionController().isCpuRecording();
    }
}
