/*
 * Abstract settings dialog shared by the call tree comparison views: it builds node description
 * check boxes, a difference settings panel and a common call stacks filter, and loads them from or
 * saves them to the CallTreeOptions a subclass supplies. Subclasses give the dialog title, the
 * measure title and the options object, and may add rows through addSettings, which buildContent
 * places before the shared panels. A save records whether the difference settings or the filter
 * changed, and showing the dialog clears that flag, so isComparisonChanged reflects only the save
 * made since the dialog was last shown.
 */
package com.zendeno.frontend.comparison.settings;

import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.frontend.settings2.DifferenceSettingsPanel;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.comparison.CallTreeOptions;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class CallTreeComparisonSettings extends SettingsView<ComparisonFrontend>
{
	private JCheckBox showSizeBar;
	private JCheckBox showSignature;
	private JCheckBox showFullyQualifiedNames;
	private DifferenceSettingsPanel measurePanel;
	private JCheckBox showCommonCallStacksOnly;
	// set on save if the difference settings or the common call stack filter changed since the dialog was shown
	private boolean comparisonChanged;

	protected CallTreeComparisonSettings(ComparisonFrontend comparisonFrontend)
	{
		super(comparisonFrontend);
		setTabbed(false);
		
		// Any override invoked during this call runs before the subclass constructor body and its
		// instance field initializers.
		initialize();
	}

	public abstract CallTreeOptions getCallTreeSettings();

	protected abstract String getDialogTitle();

	protected abstract String getMeasureTitle();

	@Override
	public void setVisible(boolean b)
	{
		// Cleared only on show, not on hide, so a flag set by saving survives closing the dialog
		// and can be read afterwards.
		if(b)
			comparisonChanged = false;

		super.setVisible(b);
	}

	public boolean isComparisonChanged()
	{
		return comparisonChanged;
	}
	
	@Override
	protected boolean isValidToSave()
	{
		CallTreeOptions options = getCallTreeSettings();
		
		// Computed before any setter below runs, so it compares the dialog state with the values
		// the options held when saving began; for example, filter off in the options and the box
		// ticked gives true even if the difference panel is unchanged.
		comparisonChanged = measurePanel.isChanged(options) || 
		          showCommonCallStacksOnly.isSelected() != options.isShowCommonCallStacksOnly();
		
		options.setShowSizeBar(showSizeBar.isSelected());
		options.setShowFullyQualifiedNames(showFullyQualifiedNames.isSelected());
		options.setShowSignature(showSignature.isSelected());
		measurePanel.save(options);
		options.setShowCommonCallStacksOnly(showCommonCallStacksOnly.isSelected());

		// Never rejects input; subclasses that call this version after writing their own fields
		// therefore also always succeed.
		return true;
	}

	@Override
	protected void loadSettings()
	{
		CallTreeOptions options = getCallTreeSettings();
		
		showSizeBar.setSelected(options.isShowSizeBar());
		showFullyQualifiedNames.setSelected(options.isShowFullyQualifiedNames());
		showSignature.setSelected(options.isShowSignature());
		measurePanel.load(options);
		showCommonCallStacksOnly.setSelected(options.isShowCommonCallStacksOnly());
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();

		showSizeBar = new JCheckBox("Show size bar");
		showFullyQualifiedNames = new JCheckBox("Always show fully qualified names");
		showSignature = new JCheckBox("Always show signature");
		measurePanel = new DifferenceSettingsPanel(getMeasureTitle());
		showCommonCallStacksOnly = new JCheckBox("Only show call stacks that appear in both snapshots");
	}

	@Override
	protected void buildContent()
	{
		super.buildContent();

		setTitle(getDialogTitle());

		JPanel panel = getFlatPanel();

		// Order of the flat panel: subclass rows, then node description, then the difference
		// panel.
		addSettings(panel);
		panel.add(createDescriptionPanel());
		panel.add(measurePanel);
		
		// The filter check box is placed inside the difference panel rather than in a panel of its
		// own.
		measurePanel.add(showCommonCallStacksOnly);
	}

	/**
	 * Empty hook; subclasses override it to put their own rows above the shared panels.
	 */
	protected void addSettings(JPanel panel)
	{
	}

	private JPanel createDescriptionPanel()
	{
		JPanel panel = createVerticalPanel("Node Description");

		panel.add(showSizeBar);
		panel.add(showFullyQualifiedNames);
		panel.add(showSignature);

		return panel;
	}

	@Override
	public ViewSettings prepareShow()
	{
		return getCallTreeSettings();
	}
}
