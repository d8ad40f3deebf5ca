/*
 * Opens the time line view of a probe. It is keyed by "timeLineView", shown as "Time Line", and
 * builds a TimeLineView over the given panel when asked for its view.
 */
package com.zendeno.frontend.j.g.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.views.probes.timeline.TimeLineView;

import javax.swing.Action;
import javax.swing.Icon;

public class TimeLineAction extends AbstractViewAction
{
	private static final Icon ICON = FrontendUi.loadImage("time_line_16.png");
	/**
	 * actionPerformed in the base class passes this key to showView, not the visible label.
	 */
	private static final String VIEW_NAME = "timeLineView";

	public TimeLineAction(ProbeInfo frontend)
	{
		super(frontend, VIEW_NAME);
		putValue(Action.NAME, "Time Line");
		putValue(Action.SMALL_ICON, ICON);
	}

	@Override
	public FilterSection<FrontendWindow> createView(ProbePanel sessionView)
	{
		return new TimeLineView(sessionView);
	}
}
