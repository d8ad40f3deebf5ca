package com.welneria.framework.wizard;

/** Told of the commands of a wizard: the key of each step it shows, and "defineRest" (see {@link WizardModel#setRestDeferred}). */
public interface WizardListener {
    /**
     * Receives each shown step's key, or "defineRest" while the rest is deferred.
     */
    void onCommand(String command);
}
