/*
 * Settings dialog for the allocation hot spot comparison view, adding a size scale radio selector
 * to the signature and difference controls of its base class. Its options come from the comparison
 * settings held by the app context, and getSettings, getChartSettings and prepareShow all return
 * that one object. Each override of createComponents, loadSettings and isValidToSave calls the
 * base version and then adds the size scale step.
 */
package com.zendeno.frontend.comparison.settings;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.session.AppContext;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.comparison.BaseOptions;
import com.zendeno.session.settings.comparison.ComparisonOptions;
import com.zendeno.session.settings.types.SizeScale;

import javax.swing.JPanel;

public class AllocationHotSpotComparisonSettings extends HotSpotComparisonSettings
{
	private static final String settingsKey = "zendeno.comparisons.memory.hotspots.settings";

	private RadioSelector<SizeScale> sizeScaleBox;

	public AllocationHotSpotComparisonSettings(ComparisonFrontend frontend)
	{
		super(frontend);
	}

	@Override
	public String getSettingsKey()
	{
		return settingsKey;
	}

	/**
	 * Looks the options up again through the app context singleton on each call, so load and save
	 * act on whatever object the comparison settings hold at that moment.
	 */
	public ComparisonOptions getChartSettings()
	{
		return AppContext.getInstance().getComparisonSettings().getComparisonOptions();
	}
	
	@Override
	protected String getViewName()
	{
		return "Size Differences";
	}
	
	@Override
	protected String getGraphSettings()
	{
		return "Allocation Hot Spot Comparison View Settings";
	}
	
	@Override
	protected void loadSettings()
	{
		super.loadSettings();

		// Runs after the base load, which has already set the signature box and difference panel
		// from the same options object.
		sizeScaleBox.setSelectedItem(getChartSettings().getSizeScale());
	}
	
	@Override
	protected boolean isValidToSave()
	{
		// The size scale is written first; the base version always returns true, so this save is
		// never rejected.
		getChartSettings().setSizeScale(sizeScaleBox.getSelectedItem());

		return super.isValidToSave();
	}
	
	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		sizeScaleBox = new RadioSelector<>(SizeScale.values());
	}

	@Override
	protected JPanel createScalePanel()
	{
		// The base buildContent adds this row first, above the node description and difference
		// panels.
		return createHorizontalRow("Size Scale", sizeScaleBox);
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
