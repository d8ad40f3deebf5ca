/*
 * Base for the call graph wizard's pages: each page has no subtitle and is always valid unless a
 * subclass overrides these methods.
 */
package com.zendeno.frontend.callgraph;

import com.welneria.framework.wizard.WizardStep;

public abstract class CpuWizardPage extends WizardStep {
    public CpuWizardPage(CallGraphWizard callGraphWizard, String s) {
        super(callGraphWizard, s);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    protected boolean isPageValid() {
        return true;
    }
}
