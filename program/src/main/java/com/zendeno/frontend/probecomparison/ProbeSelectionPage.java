/*
 * Wizard page for choosing the probe to compare. The probe is either a built-in probe or a custom
 * probe, and each source has its own combo box behind a radio button. The owning comparison calls
 * setProbes for the first analyzed snapshot and removeProbes for each later one. Both calls run on
 * the event thread and end by enabling only the radio buttons whose lists are not empty. Picking
 * the custom source before custom probes were delivered asks the user whether to analyze all
 * snapshots. If the user agrees, the page queues that analysis followed by a CustomButtonUpdater.
 * putProbeParameters writes the chosen probe, or the one named by the probeid CLI option, into the
 * comparison context.
 */
package com.zendeno.frontend.probecomparison;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.ProceedCancel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.wizard.WizardModel;
import com.welneria.framework.wizard.WizardStep;
import com.zendeno.agent.probe.Probe;
import com.zendeno.cli.CliOption;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.j.CliOptions;
import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonValue;
import com.zendeno.frontend.comparison.wizard.Comparison;
import com.zendeno.frontend.comparison.wizard.ComparisonPageList;
import com.zendeno.frontend.comparison.wizard.ComparisonSelectionPage;
import com.zendeno.frontend.comparison.wizard.SnapshotAnalysisTask;
import com.zendeno.frontend.views.probe.controls.BuiltInProbeComboBox;
import com.zendeno.session.ProbeData;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * Page for selecting a probe for comparison.
 */
public class ProbeSelectionPage extends ComparisonSelectionPage {
	/**
	 * toString returns the label, so anything that shows a constant as text shows this label.
	 */
	enum ProbeSource {
		BUILT_IN("Built-in probes"), CUSTOM("Custom probes");

		private String label;

		ProbeSource(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Keys under which putProbeParameters stores the display name, the meta data id and the
	 * payload id in the context parameters.
	 */
	public static final String PROBE_KEY = "probe";
	public static final String PROBE_META_DATA_KEY = "probeMetaData";
	public static final String PAYLOAD_ID_KEY = "payloadId";
	private static final String LOG_NAME = ProbeSelectionPage.class.getName();

	RadioSelector<ProbeSource> sourceGroup;
	CustomProbeComboBox customCombo;
	private BuiltInProbeComboBox builtInCombo;
	/**
	 * Set by setProbes: true once a non-null custom probe list has arrived. actionPerformed uses
	 * it to decide whether choosing the custom source needs a full analysis first.
	 */
	private boolean analyzed = false;
	/**
	 * The last radio button whose selection was accepted; a cancelled confirmation selects it
	 * again.
	 */
	private JRadioButton selectedButton;
	/**
	 * Probe id from the probeid CLI option; when set, putProbeParameters uses it instead of the
	 * combo boxes.
	 */
	private String probeId;

	public ProbeSelectionPage(Comparison comparison) {
		super(comparison, LOG_NAME);
		init();
	}

	public boolean isCustomSelected() {
		return sourceGroup.isSelected(ProbeSource.CUSTOM);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (sourceGroup.contains(source)) {
			// Only the first switch to the custom source before analysis asks for confirmation;
			// after setProbes with a custom list, or for the built-in source, the switch is simply
			// recorded.
			if (sourceGroup.getValue(source) == ProbeSource.CUSTOM && !analyzed) {
				ProceedCancel proceed = FrontendUi.askEnum(this, "Confirm analyze all snapshots", "All snapshots have to be analyzed in order to determine the available probes.\n\n"
						+ "Do you wish to proceed?", ProceedCancel.PROCEED, ProceedCancel.CANCEL, 3);
				if (!proceed.isProceed()) {
					// Selects the previous button again and returns before selectedButton is
					// overwritten, so the cancelled choice leaves no trace.
					selectedButton.setSelected(true);
					return;
				}

				analyzeAllSnapshots();
			}

			// The cast holds because sourceGroup.contains(source) confirmed that the event came
			// from one of the selector's radio buttons.
			selectedButton = (JRadioButton) source;
		} else
			super.actionPerformed(event);
	}

	/**
	 * Queues the analysis of all snapshots, followed by an update of the custom probe button.
	 */
	private void analyzeAllSnapshots() {
		ComparisonPageList comparisonList = getComparisonList();
		// The updater is queued after the analysis task. Its run only schedules, through
		// EventQueue.invokeLater, enabling the custom button when customCombo has items.
		comparisonList.enqueue(new SnapshotAnalysisTask(this));
		comparisonList.enqueue(new CustomButtonUpdater(this));
	}

	@Override
	protected WizardStep createWizardStep() {
		return new WizardStep(getName()) {
			@Override
			public boolean validate(WizardModel model) {
				// Validation fails only when both lists are empty, and in dev mode it always
				// passes.
				if (!FrontendApplication.getInstance().isDevMode() && builtInCombo.getItemCount() == 0 && customCombo.getItemCount() == 0) {
					setErrorMessage("No recorded probes could be found in the selected snapshots.");
					return false;
				}
				return true;
			}
		};
	}

	/**
	 * Returns the data of the selected built-in probe or <code>null</code> if the built-in source is
	 * not selected.
	 */
	public ProbeData getBuiltInProbe() {
		if (sourceGroup.isSelected(ProbeSource.BUILT_IN)) {
			return builtInCombo.getSelectedValue();
		} else
			return null;
	}

	/**
	 * Returns the meta data id of the selected custom probe or <code>null</code> if the custom source
	 * is not selected.
	 */
	public String getCustomProbeName() {
		if (sourceGroup.isSelected(ProbeSource.CUSTOM))
			return customCombo.getSelectedValue().getMetaDataId();
		else
			return null;
	}

	public void putProbeParameters(ComparisonContext settings) {
		// probeName stays null in the CLI case, so no display entry is put then.
		String probeName = null;
		String metaData;
		int payloadId = 0;

		// Example: probeid "x" gives metaData Probe.toMetaDataId("x"), no "probe" entry, and
		// payload id 0. Otherwise the selected built-in probe is used, and if the built-in source
		// is not selected the custom combo's selection is used.
		if (probeId != null)
			metaData = Probe.toMetaDataId(probeId);
		else if (sourceGroup.isSelected(ProbeSource.BUILT_IN)) {
			ProbeData data = builtInCombo.getSelectedValue();
			probeName = data.toString();
			metaData = data.getMetaDataId();
			payloadId = data.getPayloadId();
		} else {
			Probe probe = customCombo.getSelectedValue();
			probeName = probe.getName();
			metaData = probe.getMetaDataId();
			payloadId = probe.getPayloadId();
		}

		if (probeName != null)
			settings.getParameters().put(PROBE_KEY, new ComparisonValue("Probe", probeName));
		// The meta data and payload id entries are always put, even when the probe came from the
		// CLI.
		settings.getParameters().put(PROBE_META_DATA_KEY, new ComparisonValue(null, metaData));
		settings.getParameters().put(PAYLOAD_ID_KEY, new ComparisonValue(null, payloadId));
	}

	public void addCliOption(List<CliOption> options) {
		options.add(CliOptions.PROBE_ID);
	}

	public boolean parseProbeId(Properties options) {
		// A missing or empty probeid prints a hint to standard error and returns false, which
		// makes the comparison's CLI parse fail.
		probeId = options.getProperty("probeid", null);
		if (probeId == null || probeId.length() == 0) {
			System.err.println("Please specify the view option " + "probeid" + " to select a specific probe.");
			return false;
		}

		return true;
	}

	@Override
	protected void createComponents() {
		super.createComponents();

		customCombo = new CustomProbeComboBox();
		builtInCombo = new BuiltInProbeComboBox();
		sourceGroup = new RadioSelector<ProbeSource>(ProbeSource.values());
		// Starts from the selector's initial selection, so a cancel on the very first switch has a
		// button to return to.
		selectedButton = sourceGroup.getSelectedButton();
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		customCombo.addActionListener(this);
		// Both the custom combo and the radio buttons report to actionPerformed; events that do
		// not come from the radio buttons go to the superclass handler.
		sourceGroup.addActionListener(this);
	}

	@Override
	protected JPanel createContentPanel() {
		// Two columns, with the radio buttons on the left and the growing combo boxes on the
		// right; the hint labels span both columns.
		JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]para[][]para[]"));
		contentPanel.add(new HintLabel("Please select the probe for which the comparison should be performed:"), "spanx, growx");

		// built-in probe
		JRadioButton builtInButton = sourceGroup.getButton(ProbeSource.BUILT_IN);
		contentPanel.add(builtInButton);
		contentPanel.add(SwingStyles.bindToggleEnabled(builtInCombo, builtInButton), "growx");

		// custom probe
		JRadioButton customButton = sourceGroup.getButton(ProbeSource.CUSTOM);
		contentPanel.add(customButton);
		contentPanel.add(SwingStyles.bindToggleEnabled(customCombo, customButton), "growx");

		// additional info label
		contentPanel.add(new HintLabel("Only probes that were recorded in all selected snapshots are listed in the drop-down lists above."), "spanx, growx");

		return contentPanel;
	}

	public void setProbes(final List<Probe> probes, final List<ProbeData> probeData) {
		// analyzed is set at once on the calling thread, while the combo updates run later on the
		// event thread. A null custom list, as passed by TelemetryComparison.reset, makes the
		// combo show "[not analyzed]".
		analyzed = probes != null;

		FrontendUi.runOnEventThread(new Runnable() {
			@Override
			public void run() {
				customCombo.setItems(probes);
				builtInCombo.setItems(probeData);

				updateSourceAvailability();
			}
		});
	}

	public void removeProbes(final List<Probe> probes, final List<ProbeData> probeData) {
		FrontendUi.runOnEventThread(new Runnable() {
			@Override
			public void run() {
				// retainItems drops every entry that does not compare equal to one in the new
				// list; it never adds entries.
				customCombo.retainItems(probes);
				builtInCombo.retainItems(probeData);

				updateSourceAvailability();
			}
		});
	}

	/**
	 * Enables/disables the choices for source depending on the available choices in both drop-down
	 * lists.
	 */
	private void updateSourceAvailability() {
		boolean customEnabled = customCombo.getItemCount() > 0;
		sourceGroup.setEnabled(ProbeSource.CUSTOM, customEnabled);
		boolean builtInEnabled = builtInCombo.getItemCount() > 0;
		sourceGroup.setEnabled(ProbeSource.BUILT_IN, builtInEnabled);

		// The selection changes only when exactly one source has entries. If both or neither have
		// entries, the current selection is kept.
		if (!customEnabled && builtInEnabled)
			sourceGroup.setSelected(ProbeSource.BUILT_IN);
		else if (!builtInEnabled && customEnabled)
			sourceGroup.setSelected(ProbeSource.CUSTOM);
	}

	@Override
	public String getPageTitle() {
		return "Select probe";
	}

	@Override
	protected String getPageDescription() {
		return "Select the probe that should be compared";
	}
}
