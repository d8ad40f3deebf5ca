/*
 * Settings dialog for the CPU call tree comparison view, adding a time scale selector built from
 * the Alignment values to the shared call tree controls. Its options are the filter options of the
 * app context's comparison settings, returned by getSettings and used both as the call tree
 * options and as the prepareShow result. Load runs the base first and then sets the time scale;
 * save writes the time scale and then defers to the base, which always returns true.
 */
package com.zendeno.frontend.comparison.settings;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.session.AppContext;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.comparison.CallTreeOptions;
import com.zendeno.session.settings.comparison.FilterOptions;
import com.zendeno.session.settings.types.Alignment;

import javax.swing.JPanel;

public class CpuCallTreeComparisonSettings extends CallTreeComparisonSettings
{
	private static final String settingsKey = "zendeno.comparisons.cpu.calltree.settings";
	private RadioSelector<Alignment> timeScaleBox;

	public CpuCallTreeComparisonSettings(ComparisonFrontend frontend)
	{
		super(frontend);
	}

	@Override
	protected String getSettingsKey()
	{
		return settingsKey;
	}
	
	@Override
	protected String getDialogTitle()
	{
		return "Call Tree Comparison View Settings";
	}
	
	@Override
	protected String getMeasureTitle()
	{
		return "Time Differences";
	}
	
	public FilterOptions getSettings()
	{
		return AppContext.getInstance().getComparisonSettings().getFilters();
	}
	
	@Override
	protected void loadSettings()
	{
		super.loadSettings();

		timeScaleBox.setSelectedItem(getSettings().getTimeScale());
	}
	
	@Override
	protected boolean isValidToSave()
	{
		// The time scale is not part of the base comparisonChanged check, so changing only it
		// leaves isComparisonChanged false.
		getSettings().setTimeScale(timeScaleBox.getSelectedItem());

		return super.isValidToSave();
	}
	
	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		timeScaleBox = new RadioSelector<>(Alignment.values());
	}
	
	@Override
	protected void addSettings(JPanel panel)
	{
		// The only row added above the shared description and difference panels.
		panel.add(createHorizontalRow("Time Scale", timeScaleBox));
	}

	@Override
	public CallTreeOptions getCallTreeSettings()
	{
		return getSettings();
	}

	@Override
	public ViewSettings prepareShow()
	{
		return getSettings();
	}
}
