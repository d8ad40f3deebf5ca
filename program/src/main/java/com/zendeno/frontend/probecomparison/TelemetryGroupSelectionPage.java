/*
 * Wizard page for choosing which telemetry group of the selected probe is compared. Each
 * activation reloads the groups from TelemetryComparison, so they follow the probe chosen on the
 * page before. In CLI mode the telemetrygroup option supplies the index and no wizard step is
 * created. getGroupsToCompare turns the selected combo entry into the list of telemetries to
 * compare.
 */
package com.zendeno.frontend.probecomparison;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.wizard.WizardStep;
import com.zendeno.agent.probe.structures.Telemetry;
import com.zendeno.cli.CliOption;
import com.zendeno.frontend.probe.telemetry.TelemetryOptions;
import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonValue;
import com.zendeno.frontend.comparison.wizard.ComparisonSelectionPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Page for selecting a telemetry group to compare.
 */
public class TelemetryGroupSelectionPage extends ComparisonSelectionPage {
	public static final String TELEMETRY_INDEX_KEY = "telemetryIndex";
	private static final String CLASS_NAME = TelemetryGroupSelectionPage.class.getName();

	TelemetryGroupComboBox telemetryCombo;
	/**
	 * -1 means that no CLI index is set; after parseTelemetryGroup the value is the one-based
	 * option minus one, or 0 when the option is missing.
	 */
	private int telemetryIndex = -1;
	/**
	 * The telemetries that were last loaded into the combo; getGroupsToCompare walks this list.
	 */
	private List<Telemetry> telemetries;

	public TelemetryGroupSelectionPage(TelemetryComparison comparison) {
		super(comparison, CLASS_NAME);
		init();
	}

	@Override
	public void activate() {
		// Groups are reloaded before super.activate, so the page shows the current probe's groups.
		refreshGroups();
		super.activate();
	}

	final void refreshGroups() {
		telemetries = ((TelemetryComparison) getComparison()).getSelectedTelemetries();
		telemetryCombo.setGroups(telemetries);
	}

	public void addCliOption(List<CliOption> options) {
		options.add(TelemetryOptions.TELEMETRY_GROUP_OPTION);
	}

	/**
	 * Returns true if the option could be parsed.
	 */
	public boolean parseTelemetryGroup(Properties options) {
		String indexString = options.getProperty("telemetrygroup", null);
		if (indexString != null) {
			try {
				// the CLI works with one-based indices
				telemetryIndex = Integer.parseInt(indexString) - 1;
			} catch (NumberFormatException e) {
				System.err.println("The telemetry group index \"" + indexString + "\" is not a valid numeric index");
				return false;
			}
		} else
			telemetryIndex = 0; // default to first group
		return true;
	}

	public void putTelemetryIndex(ComparisonContext settings) {
		int index;
		// An index of 0 or more from the CLI is used; otherwise the combo's selected index is
		// used, which is -1 when nothing is selected.
		if (telemetryIndex >= 0)  // overridden via CLI?
			index = telemetryIndex;
		else
			index = telemetryCombo.getSelectedIndex();
		settings.getParameters().put(TELEMETRY_INDEX_KEY, new ComparisonValue(null, index));
	}

	@Override
	protected WizardStep createWizardStep() {
		// In command line mode there is no wizard step for this page.
		if (!isCommandLineMode())
			return new TelemetryGroupWizardPage(this, getName());
		else
			return null;
	}

	@Override
	public String getPageTitle() {
		return "Telemetry group";
	}

	@Override
	protected String getPageDescription() {
		return "Choose the telemetry group";
	}

	@Override
	protected void createComponents() {
		super.createComponents();

		telemetryCombo = new TelemetryGroupComboBox();
	}

	@Override
	public JPanel createContentPanel() {
		JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]para[]"));
		contentPanel.add(new HintLabel("Probes can offer more than one group of related telemetries. " + "Please select which telemetry group should be compared:"), "spanx, growx");
		contentPanel.add(new JLabel("Telemetry group:"));
		contentPanel.add(telemetryCombo, "growx");

		return contentPanel;
	}

	/**
	 * Returns the telemetry groups to compare: a selected sub group on its own, otherwise the sub groups
	 * that follow the selected group up to the next top-level group.
	 */
	public List<Telemetry> getGroupsToCompare() {
		// Example with levels [A0,B1,C1,D0]: selecting A gives [B,C], stopping at D, and selecting
		// B gives [B]. The selection is matched by identity, so a group that is not in the list
		// gives an empty result.
		List<Telemetry> result = new ArrayList<Telemetry>();
		Telemetry selectedGroup = telemetryCombo.getSelectedGroup();

		boolean groupFound = false;
		boolean nextOverview = false;
		for (Telemetry telemetry : telemetries) {
			nextOverview = telemetry.getLevel() == 0;
			// Stops at the first top-level group after the selected one.
			if (groupFound && nextOverview)
				break;

			if (!groupFound && selectedGroup == telemetry) {
				groupFound = true;
				if (!nextOverview) {
					result.add(telemetry);
					break;
				}
			} else if (groupFound)
				result.add(telemetry);
		}

		return result;
	}
}
