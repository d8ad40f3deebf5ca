/*
 * Opens the connection leaks view of a probe and builds a ConnectionLeaksView over the given panel
 * when asked for its view.
 */
package com.zendeno.frontend.j.g.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.views.probes.events.ConnectionLeaksView;

import javax.swing.Action;
import javax.swing.Icon;

public class ConnectionLeaksAction extends AbstractViewAction
{
	private static final Icon ICON = FrontendUi.loadImage("open_connections_16.png");
	private static final String VIEW_NAME = "Connection Leaks";

	public ConnectionLeaksAction(ProbeInfo frontend)
	{
		super(frontend, VIEW_NAME);
		// Unlike the sibling actions, one string here is view key, button text and visible name,
		// so changing it changes all three.
		putValue(Action.NAME, VIEW_NAME);
		putValue(Action.SMALL_ICON, ICON);
	}

	@Override
	public FilterSection<FrontendWindow> createView(ProbePanel sessionView)
	{
		return new ConnectionLeaksView(sessionView);
	}
}
