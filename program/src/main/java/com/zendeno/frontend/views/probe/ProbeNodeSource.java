package com.zendeno.frontend.views.probe;

import com.zendeno.agent.probe.Probe;

import javax.swing.Icon;

/**
 * Where a probe analysis of a call tree (a probe call tree node) takes its probe's data from: the
 * probe, the depth of the payload tree to request, and how the probe's payload names are shown
 * (label, icon, the key of the view filter's history).
 */
public interface ProbeNodeSource {

    /** The probe; null where the source has none, in which case the analysis counts as timed. */
    Probe getProbe();

    /** The depth of the payload tree requested for the analysis. */
    int getDepth();

    /** The label of a payload name. */
    String formatName(String name);

    /** The icon of a payload name; null for none. */
    Icon iconFor(String name);

    /** The key under which the view filter keeps its entries. */
    Integer getFilterKey();
}
