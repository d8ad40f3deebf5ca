/*
 * Time graph settings for the monitor timeline. The base's time controls are bound to the session
 * config's monitor timeline settings, which both getTimelineData and getTimelineSettings return,
 * and initialize runs in the constructor.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.session.settings.MonitorTimelineSettings;

public class TimelineSettingsPanel extends AbstractTimeGraphSettings<FrontendWindow>
{
	private static final String SETTINGS_KEY = "zendeno.views.monitors.graphHistory.settings";


	public TimelineSettingsPanel(FrontendWindow frontendWindow)
	{
		super(frontendWindow);
		initialize();
	}


	@Override
	protected String getSettingsKey()
	{
		return SETTINGS_KEY;
	}


	protected MonitorTimelineSettings getTimelineData()
	{
		return getWindow().getSessionConfig().getMonitorTimelineSettings();
	}

	
	@Override
	protected TimeSettings getTimelineSettings()
	{
		return getTimelineData();
	}
}
