package com.welneria.framework.wizard;

/** Told of each step a wizard shows; it may move on at once (goToNextStep) to pass over the step. */
public interface WizardStepListener {
    /**
     * Called with the step's name each time the wizard shows it.
     */
    void showStep(String step);
}
