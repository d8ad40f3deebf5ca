package com.welneria.framework.wizard;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Work that a page schedules on its wizard ({@link WizardModel#schedule}): it runs on a thread of
 * its own when the page has been left with Next or Finish, while the wizard shows its progress.
 * An action that fails returns false; the wizard then stays, on the page marked failed if one is.
 */
public abstract class WizardAction {
    /**
     * Set by run just before execute. setProgress, showError and markFailed need it, so they work
     * only from within execute.
     */
    private WizardModel wizard;

    /** Does the work; false if it failed. */
    public abstract boolean execute(WizardModel wizardModel);

    /** Whether the wizard may be cancelled while the action runs. */
    public boolean isCancellable() {
        return true;
    }

    boolean run(WizardModel wizard) {
        this.wizard = wizard;
        // Called on the wizard's action thread, not the event thread.
        return execute(wizard);
    }

    protected void setProgress(int percent) {
        wizard.getProgressMonitor().setProgress(percent);
    }

    /** Shows the error over the wizard and waits until it is closed. */
    protected void showError(final String message) {
        try {
            // invokeAndWait blocks the action thread until the dialog is closed. It throws if
            // called on the event thread itself.
            SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(wizard.getDialogComponent(), message, "Error",
                    JOptionPane.ERROR_MESSAGE));
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the action to see; the error may not have been
            // shown.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Has the wizard show the page of the given name once the actions have ended. */
    protected void markFailed(String pageName) {
        wizard.markFailed(pageName);
    }
}
