/*
 * Settings dialog for the objects comparison view, built directly on SettingsView with a size
 * scale selector, a class table selector and a difference panel for the primary measure. All three
 * controls load from and save to the ViewOptions held by the app context's comparison settings,
 * fetched again by each getSettings call and also returned by prepareShow. Saving writes every
 * control back and always returns true, and the flat panel lists the size scale row, then the
 * class table selector, then the difference panel.
 */
package com.zendeno.frontend.comparison.settings;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.frontend.settings2.ClassTableSelector;
import com.zendeno.frontend.settings2.DifferenceSettingsPanel;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.session.AppContext;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.comparison.ViewOptions;
import com.zendeno.session.settings.types.SizeScale;

import javax.swing.JPanel;

public class ObjectsComparisonSettings extends SettingsView<ComparisonFrontend>
{
	private static final String settingsKey = "zendeno.comparisons.memory.objects.settings";
	
	private RadioSelector<SizeScale> sizeScaleBox;
	private ClassTableSelector objectsPanel;
	private DifferenceSettingsPanel primaryMeasurePanel;

	public ObjectsComparisonSettings(ComparisonFrontend comparisonFrontend)
	{
		super(comparisonFrontend);
		setTabbed(false);
		
		initialize();
	}
	
	@Override
	public String getSettingsKey()
	{
		return settingsKey;
	}

	/**
	 * Each call goes through the app context singleton, so load and save work on whatever view
	 * options the comparison settings hold at that moment.
	 */
	public ViewOptions getSettings()
	{
		return AppContext.getInstance().getComparisonSettings().getViewOptions();
	}

	@Override
	protected void loadSettings()
	{
		ViewOptions options = getSettings();
		
		// Load and save handle the three controls in the same order, size scale first.
		sizeScaleBox.setSelectedItem(options.getSizeScale());
		primaryMeasurePanel.load(options);
		objectsPanel.load(options);
	}
	
	@Override
	protected boolean isValidToSave()
	{
		ViewOptions options = getSettings();
		
		options.setSizeScale(sizeScaleBox.getSelectedItem());
		primaryMeasurePanel.save(options);
		objectsPanel.save(options);
		
		// Never rejects input; there is no validation step before the options are written.
		return true;
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		sizeScaleBox = new RadioSelector<>(SizeScale.values());
		// The title passed here labels the difference panel shown at the bottom of the dialog.
		primaryMeasurePanel = new DifferenceSettingsPanel("Differences of Primary Measure");
		objectsPanel = new ClassTableSelector();
	}

	@Override
	protected void buildContent()
	{
		super.buildContent();

		setTitle("Objects Comparison View Settings");

		JPanel panel = getFlatPanel();

		panel.add(createHorizontalRow("Size Scale", sizeScaleBox));
		panel.add(objectsPanel);
		panel.add(primaryMeasurePanel);
	}

	@Override
	public ViewSettings prepareShow()
	{
		return getSettings();
	}
}
