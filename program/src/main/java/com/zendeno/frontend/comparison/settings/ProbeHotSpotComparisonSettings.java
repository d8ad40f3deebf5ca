/*
 * Settings dialog for the probe hot spot comparison view; it supplies only the settings key, the
 * dialog title and the probe hot spot options from the app context's comparison settings, while
 * TimeDifferenceSettingsBase and its base provide the time scale, signature and difference
 * controls.
 */
package com.zendeno.frontend.comparison.settings;

import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.session.AppContext;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.comparison.BaseOptions;
import com.zendeno.session.settings.comparison.HotSpotOptions;

public class ProbeHotSpotComparisonSettings extends TimeDifferenceSettingsBase
{
	private static final String settingsKey = "zendeno.comparisons.probes.hotspots.settings";

	public ProbeHotSpotComparisonSettings(ComparisonFrontend frontend)
	{
		super(frontend);
	}

	@Override
	public String getSettingsKey()
	{
		return settingsKey;
	}

	@Override
	public HotSpotOptions getChartSettings()
	{
		// Fetched again on each call; getSettings and prepareShow both return this object.
		return AppContext.getInstance().getComparisonSettings().getProbeHotSpots();
	}
	
	@Override
	protected String getGraphSettings()
	{
		return "Probe Hot Spot Comparison View Settings";
	}

	@Override
	public BaseOptions getSettings()
	{
		return getChartSettings();
	}

	@Override
	public ViewSettings prepareShow()
	{
		return getChartSettings();
	}
}
