package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.wizard.WizardStep;
import com.zendeno.frontend.integration.server.WebSphereServerWizard;

/**
 * The server step of the wizard for a server configured through its server.xml
 * (WebSphereServerWizard.createPage): the step before the file page, which the wizard shows
 * through a page of its own (ServerWizard.wrapStep). Nothing in this tree names what the step
 * asks, so it asks nothing: its page has no content and always lets the wizard go on.
 */
public class WebSphereStep extends WizardStep {
    public WebSphereStep(WizardContext context, WebSphereServerWizard wizard) {
        // The step's key is the class name; the wizard argument is not kept.
        super(context, WebSphereStep.class.getName());
    }
}
