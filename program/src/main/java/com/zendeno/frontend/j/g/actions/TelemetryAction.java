/*
 * Defines an action that opens the probe telemetry view: the constructor passes the view key to
 * the base action and sets the menu label and small icon, and createView builds a fresh telemetry
 * view for the given probe panel.
 */
package com.zendeno.frontend.j.g.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.probe.telemetry.ProbeTelemetriesView;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Opens the probe telemetry view under the key "telemetryView", labelled "Telemetries".
 */
public class TelemetryAction extends AbstractViewAction
{
	/**
	 * Loaded once when the class initializes and shared by every instance of this action.
	 */
	private static final Icon ICON = FrontendUi.loadImage("telemetry_16.png");
	private static final String VIEW_NAME = "telemetryView";

	public TelemetryAction(ProbeInfo frontend)
	{
		super(frontend, VIEW_NAME);
		putValue(Action.NAME, "Telemetries");
		putValue(Action.SMALL_ICON, ICON);
	}

	@Override
	public FilterSection<FrontendWindow> createView(ProbePanel sessionView)
	{
		// Each call returns a new view instance bound to the passed panel.
		return new ProbeTelemetriesView(sessionView);
	}
}
