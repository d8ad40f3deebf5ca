/*
 * Options page for the telemetry comparison that chooses which measurements of the selected
 * telemetry groups are shown. On activation, and on a step check while the measurement tree is
 * empty, it sets a query for the comparison's group telemetries. The measurements are stored as
 * zero-based indices. They come from the measurements CLI option when it was given, and otherwise
 * from the checked rows of the tree.
 */
package com.zendeno.frontend.probecomparison;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.tree.CheckableNode;
import com.welneria.framework.wizard.WizardStep;
import com.zendeno.cli.CliOption;
import com.zendeno.core.comparison.query.TelemetryQuery;
import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonValue;
import com.zendeno.frontend.comparison.wizard.telemetry.TelemetryOptionsPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Options page for selecting the measurements that are shown in the telemetry comparison.
 */
public class TelemetryMeasurementOptions extends TelemetryOptionsPage {
	public static final String FEED_LINE_INDICES_KEY = "feedLineIndices";
	private static final String CLASS_NAME = TelemetryMeasurementOptions.class.getName();

	/**
	 * Null unless the measurements option was parsed; when it is non-null it overrides the tree
	 * selection.
	 */
	private List<Integer> measurementIndices;

	public TelemetryMeasurementOptions(TelemetryComparison comparison) {
		super(comparison, CLASS_NAME);
	}

	@Override
	public void activate() {
		// The query is refreshed before activation, so the tree follows the telemetry group chosen
		// on the page before.
		requestTelemetry();
		super.activate();
	}

	private void requestTelemetry() {
		TelemetryQuery query = new TelemetryQuery(((TelemetryComparison) getComparison()).getGroupTelemetries(), false, null);
		setQuery(query);
	}

	@Override
	public void putParameters(ComparisonContext settings) {
		// The CLI indices win over the tree's checked rows.
		settings.getParameters().put(FEED_LINE_INDICES_KEY, new ComparisonValue(null, measurementIndices != null ? measurementIndices : getSelectedMeasurementIndices()));
	}

	@Override
	public void addCliOptions(List<CliOption> options) {
		String description = "The one-based indices of the measurements in the telemetry group that are shown in the comparison graph. "
				+ "Concatenate multiple values with commas, like \"1,2\". The default value is to show all measurements.";
		options.add(new CliOption("measurements", description));
	}

	@Override
	public boolean parseCliOptions(Properties options) {
		String indices = options.getProperty("measurements", null);
		// When the option is missing, the list is left null.
		measurementIndices = null;
		if (indices != null) {
			measurementIndices = new ArrayList<Integer>();
			// Example: "1,3" gives [0,2]. parseInt does not trim, so "1, 3" fails on " 3", and the
			// first bad value makes the method return false.
			for (String index : indices.split(",")) {
				try {
					// the CLI works with one-based indices
					measurementIndices.add(Integer.parseInt(index) - 1);
				} catch (NumberFormatException e) {
					System.err.println("The measurement index \"" + index + "\" is not numeric.");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the indices of all selected measurements in the tree.
	 */
	private List<Integer> getSelectedMeasurementIndices() {
		// determine selected measurements from tree
		List<?> rows = getMeasurementRows();
		List<Integer> enabledIndices = new ArrayList<Integer>();
		int rowCount = rows.size();
		for (int r = 0; r < rowCount; r++) {
			// The index put into the list is the row position in the tree, and each row must be a
			// CheckableNode.
			if (((CheckableNode) rows.get(r)).isChecked())
				enabledIndices.add(r);
		}

		return enabledIndices;
	}

	@Override
	protected boolean checkStep(WizardStep currentPage) {
		// make sure the tree gets populated with the right measurements
		SwingStyles.runOnEdt(new Runnable() {
			@Override
			public void run() {
				// The query is only set again when the tree is still empty, which avoids reloading
				// rows that the user has already checked.
				if (getMeasurementRows().isEmpty())
					requestTelemetry();
			}
		});

		return super.checkStep(currentPage);
	}
}
