package com.zendeno.frontend.probetracker;

import com.zendeno.agent.probe.structures.TrackingInfo;

/**
 * A tab of the tracker's element selection: it tells what is selected in it and, when asked,
 * reports to the dialog whether its selection is valid.
 */
public interface TrackerElementPanel {

    /** What the tab's selection tracks, null if nothing is selected. */
    TrackingInfo getSelectedTrackingInfo();

    /** Reports the validity of the tab's selection to the dialog (its OK button). */
    void updateSelectionState();
}
