/*
 * Opens the probe's control object view. Its name and icon are read from the ProbeInfo instead of
 * constants, and the view is built by the panel's descriptor.
 */
package com.zendeno.frontend.j.g.actions;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;

import javax.swing.Action;

public class ControlObjectAction extends AbstractViewAction
{
	private static final String VIEW_NAME = "controlObjectView";

	public ControlObjectAction(ProbeInfo frontend)
	{
		super(frontend, VIEW_NAME);
		putValue(Action.NAME, frontend.getDisplayName());
		putValue(Action.SMALL_ICON, frontend.getIcon());
	}

	@Override
	public FilterSection<FrontendWindow> createView(ProbePanel sessionView)
	{
		// Which view class is created is left to the descriptor, not fixed here.
		return sessionView.getDescriptor().createControlObjectView(sessionView);
	}
}
