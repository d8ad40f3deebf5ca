/*
 * Opens the probe call tree. The action is keyed by "callTreeView", labelled "Call Tree" with its
 * own icon, and builds a ProbeCallTreeView over the given panel when asked for its view.
 */
package com.zendeno.frontend.j.g.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.views.probes.calltree.ProbeCallTreeView;

import javax.swing.Action;
import javax.swing.Icon;

public class CallTreeAction extends AbstractViewAction
{
	private static final Icon ICON = FrontendUi.loadImage("call_tree_16.png");
	/**
	 * actionPerformed in the base class passes this key to showView, not the visible label.
	 */
	private static final String VIEW_NAME = "callTreeView";

	public CallTreeAction(ProbeInfo frontend)
	{
		super(frontend, VIEW_NAME);
		putValue(Action.NAME, "Call Tree");
		putValue(Action.SMALL_ICON, ICON);
	}

	@Override
	public FilterSection<FrontendWindow> createView(ProbePanel sessionView)
	{
		return new ProbeCallTreeView(sessionView);
	}
}
