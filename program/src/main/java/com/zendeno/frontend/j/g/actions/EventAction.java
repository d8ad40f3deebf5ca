/*
 * Opens the events view of a probe. It is keyed by "eventView", shown as "Events", and builds an
 * EventView over the given panel.
 */
package com.zendeno.frontend.j.g.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.views.probes.events.EventView;

import javax.swing.Action;
import javax.swing.Icon;

public class EventAction extends AbstractViewAction
{
	/**
	 * Public, unlike the view key, so other code can reach the same icon through this class.
	 */
	public static final Icon ICON = FrontendUi.loadImage("event_data_16.png");
	private static final String VIEW_NAME = "eventView";

	public EventAction(ProbeInfo frontend)
	{
		super(frontend, VIEW_NAME);
		putValue(Action.NAME, "Events");
		putValue(Action.SMALL_ICON, ICON);
	}

	@Override
	public FilterSection<FrontendWindow> createView(ProbePanel sessionView)
	{
		return new EventView(sessionView);
	}
}
