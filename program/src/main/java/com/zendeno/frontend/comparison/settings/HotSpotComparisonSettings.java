/*
 * Abstract settings dialog behind the hot spot comparison views, holding a signature check box and
 * a difference settings panel that are loaded from and saved to the BaseOptions a subclass returns
 * from getSettings. Subclasses provide the difference panel title, the dialog title and a scale
 * row through createScalePanel, which buildContent places above the description and difference
 * panels. Saving never rejects input, so subclasses that chain to isValidToSave always succeed.
 */
package com.zendeno.frontend.comparison.settings;

import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.frontend.settings2.DifferenceSettingsPanel;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.comparison.BaseOptions;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class HotSpotComparisonSettings extends SettingsView<ComparisonFrontend>
{
	private JCheckBox showSignature;
	private DifferenceSettingsPanel measurePanel;

	protected HotSpotComparisonSettings(ComparisonFrontend comparisonFrontend)
	{
		super(comparisonFrontend);
		setTabbed(false);
		
		initialize();
	}
	
	public abstract BaseOptions getSettings();
	protected abstract String getViewName();
	protected abstract String getGraphSettings();

	protected abstract JPanel createScalePanel();

	@Override
	protected void loadSettings()
	{
		BaseOptions Options = getSettings();

		showSignature.setSelected(Options.isShowSignature());
		// The difference panel reads its values from the same options object as the signature box.
		measurePanel.load(Options);
	}

	@Override
	protected boolean isValidToSave()
	{
		BaseOptions Options = getSettings();

		Options.setShowSignature(showSignature.isSelected());
		// Both controls write into the same options object that loadSettings read from.
		measurePanel.save(Options);
		
		return true;
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();

		showSignature = new JCheckBox("Always show signature");
		// getViewName is called here during component creation, so an override should return a
		// value that does not depend on subclass instance fields.
		measurePanel = new DifferenceSettingsPanel(getViewName());
	}

	@Override
	protected void buildContent()
	{
		super.buildContent();

		setTitle(getGraphSettings());

		JPanel panel = getFlatPanel();

		// Order of the flat panel: the subclass scale row, then node description, then the
		// difference panel.
		panel.add(createScalePanel());
		panel.add(createDescriptionPanel());
		panel.add(measurePanel);
	}

	private JPanel createDescriptionPanel()
	{
		JPanel panel = createVerticalPanel("Node Description");

		panel.add(showSignature);

		return panel;
	}

	@Override
	public ViewSettings prepareShow()
	{
		return getSettings();
	}
}
