/*
 * Base for the actions that open one view of a probe panel. The constructor keeps the view name
 * and shows it as the button text, and a subclass builds the view in createView. Performing the
 * action asks the panel reached through the stored ProbeInfo to show the view under that same
 * name.
 */
package com.zendeno.frontend.j.g.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;

import java.awt.event.ActionEvent;

public abstract class AbstractViewAction extends BaseAction
{
	private String viewName;
	private ProbeInfo frontend;

	protected AbstractViewAction(ProbeInfo frontend, String viewName)
	{
		this.frontend = frontend;
		this.viewName = viewName;
		putValue("buttonText", viewName);
	}

	public abstract FilterSection<FrontendWindow> createView(ProbePanel sessionView);

	public String getViewName()
	{
		return viewName;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		getSession().showView(viewName);
	}

	protected ProbePanel getSession()
	{
		return frontend.getProbePanel();
	}
}
