package com.zendeno.frontend.views.probes;

import com.zendeno.agent.probe.Probe;
import com.zendeno.frontend.probe.ProbePanel;

import javax.swing.Icon;

/**
 * What the probe's views and actions show of one probe: its names (the probe's name, unique among
 * the probes of the session, and the name of its recording in the status messages), description
 * and icon, the id by which the agent records its payloads, the panel with its views, and the
 * labels and icons of its payload nodes in the probe call tree, and what its hot spots view asks
 * for (the {@code ProbeSettings} of {@code HotSpotsView}). The {@link
 * com.zendeno.frontend.probe.ProbeDescriptor} of a probe panel is one.
 */
public interface ProbeInfo {

    /** The probe's name, unique among the probes of the session; the id of its recording action. */
    String getProbeName();

    /** The probe as the session knows it. */
    Probe getProbe();

    /** The id under which the agent records the probe's payloads. */
    int getProbeId();

    /** What is recorded, as in "Started ... recording". */
    String getRecordingName();

    /**
     * The probe's description, shown by its views and actions along with its names and icon.
     */
    String getDescription();

    /** The title of the probe's control objects (the control object view's action). */
    String getDisplayName();

    /** The probe's icon. */
    Icon getIcon();

    /** The name of the probe's payload type, in the plural if asked for. */
    String getTypeName(boolean plural);

    /** The label of a payload node of the probe call tree for the payload's text. */
    String getNodeLabel(String text);

    /** The icon of a payload node with the label, null for the default. */
    Icon getNodeIcon(String label);

    /** The panel with the probe's views. */
    ProbePanel getProbePanel();

    /** The operation type the hot spots view asks the agent for (its hot spot request). */
    String getRequestName();

    /** Whether the probe records CPU times under its hot spots. */
    boolean isCpuRecording();

    /** Whether the probe's hot spots have backtraces. */
    boolean hasBacktraces();

    /** The icon of a hot spot of the named type (a probe may individualize its hot spot icons). */
    Icon getTypeIcon(String typeName);

    /** The label of a hot spot node in the detail for the object id. */
    String getTypeDescription(String objectId);

    /** The suffix of the hot spots' "Direct operations" group node. */
    String getDirectSuffix();

    /** The suffix of the hot spots' operation group node, of the "Deferred operations" if deferred. */
    String getOperationSuffix(boolean deferred);
}
