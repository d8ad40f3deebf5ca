/*
 * Settings dialog for the allocation call tree comparison view, adding a cumulate allocations
 * check box and a size scale selector to the node description and difference controls of
 * CallTreeComparisonSettings. All values live in the session options of the shared comparison
 * settings, reached through getSettings, which also serves as the call tree options and as the
 * object prepareShow returns. Unlike the CPU variant, loadSettings fills its own controls before
 * calling the base version, while isValidToSave writes its own fields first and then lets the base
 * write the rest and compute the comparison changed flag.
 */
package com.zendeno.frontend.comparison.settings;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.session.AppContext;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.comparison.CallTreeOptions;
import com.zendeno.session.settings.comparison.SessionOptions;
import com.zendeno.session.settings.types.SizeScale;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class AllocationTreeComparisonSettings extends CallTreeComparisonSettings
{
	private static final String settingsKey = "zendeno.comparisons.memory.calltree.settings";

	private JCheckBox cumulateCheckBox;
	private RadioSelector<SizeScale> sizeScaleBox;

	public AllocationTreeComparisonSettings(ComparisonFrontend frontend)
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
		return "Allocation Tree Comparison View Settings";
	}
	
	@Override
	protected String getMeasureTitle()
	{
		return "Size Differences";
	}
	
	@Override
	protected boolean isValidToSave()
	{
		SessionOptions options = getSettings();
		
		options.setCumulateAllocations(cumulateCheckBox.isSelected());
		options.setSizeScale(sizeScaleBox.getSelectedItem());
		
		// The base compares only the difference settings and the common call stack filter, so
		// changing cumulate or size scale alone leaves isComparisonChanged false.
		return super.isValidToSave();
	}
	
	@Override
	protected void loadSettings()
	{
		SessionOptions options = getSettings();
		
		cumulateCheckBox.setSelected(options.isCumulateAllocations());
		// Calls getSettings again instead of reusing options; both calls go through the app
		// context and reach the same session options.
		sizeScaleBox.setSelectedItem(getSettings().getSizeScale());
		
		super.loadSettings();
	}

	public SessionOptions getSettings()
	{
		return AppContext.getInstance().getComparisonSettings().getSessionOptions();
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		cumulateCheckBox = new JCheckBox("Cumulate allocations");
		sizeScaleBox = new RadioSelector<>(SizeScale.values());
	}
	
	@Override
	protected void addSettings(JPanel panel)
	{
		// Replaces the empty base hook; these rows appear above the node description and
		// difference panels added by buildContent.
		panel.add(createViewModePanel());
		panel.add(createHorizontalRow("Size Scale", sizeScaleBox));
	}
	
	/**
	 * Wraps the single cumulate check box in a titled vertical panel.
	 */
	private JPanel createViewModePanel()
	{
		JPanel panel = createVerticalPanel("View Mode");
		
		panel.add(cumulateCheckBox);
		
		return panel;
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
