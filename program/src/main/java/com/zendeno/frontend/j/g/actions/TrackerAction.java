/*
 * Opens the probe tracker view. It is keyed by "trackerView", shown as "Tracker", and builds a
 * ProbeTrackerView over the given panel when asked for its view.
 */
package com.zendeno.frontend.j.g.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.probetracker.ProbeTrackerView;

import javax.swing.Action;
import javax.swing.Icon;

public class TrackerAction extends AbstractViewAction
{
	/**
	 * Public, unlike the view key, so other code can reach the same icon through this class.
	 */
	public static final Icon ICON = FrontendUi.loadImage("probe_tracker_16.png");
	private static final String VIEW_NAME = "trackerView";

	public TrackerAction(ProbeInfo frontend)
	{
		super(frontend, VIEW_NAME);
		putValue(Action.NAME, "Tracker");
		putValue(Action.SMALL_ICON, ICON);
	}

	@Override
	public FilterSection<FrontendWindow> createView(ProbePanel sessionView)
	{
		return new ProbeTrackerView(sessionView);
	}
}
