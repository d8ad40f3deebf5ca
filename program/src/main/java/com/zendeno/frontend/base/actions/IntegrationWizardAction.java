package com.zendeno.frontend.base.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.wizard.WizardContext;

import java.awt.event.ActionEvent;

/**
 * Runs the integration wizard with the wizard of the given id chosen (0: the wizard's chooser with
 * none chosen).
 */
public class IntegrationWizardAction extends BaseAction {
    private final int wizardId;

    /**
     * A wizardId of 0 opens the wizard's chooser with no wizard chosen.
     */
    public IntegrationWizardAction(String name, String description, int wizardId) {
        this.wizardId = wizardId;
        putValue(NAME, name);
        putValue(SMALL_ICON, FrontendUi.emptyIcon);
        putValue(SHORT_DESCRIPTION, description);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new context for each run, so nothing carries over from an earlier run.
        new WizardContext(wizardId).run();
    }
}
