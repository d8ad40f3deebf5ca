package com.welneria.framework.wizard;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the progress of the actions a wizard runs between two steps (see {@link WizardAction}): a
 * message, a detail line and a progress bar. Its setters may be called from any thread.
 */
public class ProgressMonitor extends JPanel {
    /**
     * A single space keeps the label's height while empty, so the layout doesn't jump as text
     * comes and goes.
     */
    private final JLabel messageLabel = new JLabel(" ");
    private final JLabel detailLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    public ProgressMonitor() {
        super(new MigLayout("insets 0, wrap", "[grow, fill]"));
        add(messageLabel);
        add(progressBar);
        add(detailLabel);
    }

    public void setMessage(final String message) {
        onEdt(() -> messageLabel.setText(message));
    }

    public void setDetail(final String detail) {
        onEdt(() -> detailLabel.setText(detail));
    }

    public void setIndeterminate(final boolean indeterminate) {
        onEdt(() -> progressBar.setIndeterminate(indeterminate));
    }

    /** The progress in percent. */
    public void setProgress(final int percent) {
        onEdt(() -> {
            // A value alone doesn't stop the indeterminate animation, so it is switched off first.
            progressBar.setIndeterminate(false);
            progressBar.setValue(percent);
        });
    }

    /**
     * Runs at once on the event thread, else queued on it. Calls from other threads keep their
     * order but don't wait.
     */
    private static void onEdt(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
