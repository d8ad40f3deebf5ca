package com.zendeno.frontend.probecomparison;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.wizard.WizardModel;
import com.welneria.framework.wizard.WizardStep;

class TelemetryGroupWizardPage extends WizardStep {
	final TelemetryGroupSelectionPage owner;

	TelemetryGroupWizardPage(TelemetryGroupSelectionPage owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public boolean validate(WizardModel model) {
		// If nothing is selected yet, the groups are reloaded on the event thread before the
		// selection is checked.
		SwingStyles.runOnEdt(new Runnable() {
			@Override
			public void run() {
				if (owner.telemetryCombo.getSelectedGroup() == null)
					owner.refreshGroups();
			}
		});

		if (!owner.telemetryCombo.hasSelection()) {
			setErrorMessage("Please select a telemetry group.");
			setErrorComponent(owner.telemetryCombo);

			return false;
		}

		return true;
	}
}
