/*
 * Intermediate base for hot spot comparison dialogs that measure time: it fixes the difference
 * panel title, adds a time scale selector built from Alignment values as the scale row, and routes
 * getSettings and prepareShow to the HotSpotOptions a subclass returns from getChartSettings. Load
 * sets the time scale after the base load; save writes it before the base save, which always
 * returns true.
 */
package com.zendeno.frontend.comparison.settings;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.comparison.BaseOptions;
import com.zendeno.session.settings.comparison.HotSpotOptions;
import com.zendeno.session.settings.types.Alignment;

import javax.swing.JPanel;

public abstract class TimeDifferenceSettingsBase extends HotSpotComparisonSettings
{
	private RadioSelector<Alignment> timeScaleBox;

	protected TimeDifferenceSettingsBase(ComparisonFrontend comparisonFrontend)
	{
		super(comparisonFrontend);
	}

	/**
	 * Every read and write in this class and in its base goes through the object returned here.
	 */
	public abstract HotSpotOptions getChartSettings();
	
	@Override
	protected String getViewName()
	{
		return "Time Differences";
	}
	
	@Override
	protected void loadSettings()
	{
		super.loadSettings();

		// Runs after the base has loaded the signature and difference values from the same
		// options.
		timeScaleBox.setSelectedItem(getChartSettings().getTimeScale());
	}
	
	@Override
	protected boolean isValidToSave()
	{
		getChartSettings().setTimeScale(timeScaleBox.getSelectedItem());

		return super.isValidToSave();
	}
	
	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		timeScaleBox = new RadioSelector<>(Alignment.values());
	}

	@Override
	protected JPanel createScalePanel()
	{
		// The base buildContent places this row first in the flat panel.
		return createHorizontalRow("Time Scale", timeScaleBox);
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
