/*
 * Opens the hot spots view of a probe. It is keyed by "hotSpotView", shown as "Hot Spots", and
 * builds a HotSpotsView over the given panel.
 */
package com.zendeno.frontend.j.g.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.probes.hotspots.HotSpotsView;

import javax.swing.Action;
import javax.swing.Icon;

public class HotSpotAction extends AbstractViewAction
{
	private static final Icon ICON = FrontendUi.loadImage("warning_triangle_16.png");
	private static final String VIEW_NAME = "hotSpotView";

	public HotSpotAction(ProbeInfo frontend)
	{
		super(frontend, VIEW_NAME);
		putValue(Action.NAME, "Hot Spots");
		putValue(Action.SMALL_ICON, ICON);
	}

	@Override
	public FilterSection<FrontendWindow> createView(ProbePanel sessionView)
	{
		// ProbeCallTreeView.refreshView casts the view that findView returns for this action class
		// to HotSpotsView, so this must keep returning that type.
		return new HotSpotsView(sessionView);
	}
}
