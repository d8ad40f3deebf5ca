package com.zendeno.frontend.view.progress;

import com.welneria.framework.gui.ProgressPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The progress of taking or analyzing a heap snapshot: a progress display with a line for the
 * current phase, and a button that cancels the operation while its phase allows it.
 */
public class SnapshotProgressPanel extends JPanel {

    private final ProgressPanel progressDisplay = new ProgressPanel(true);
    private final JButton cancelButton;
    private Runnable cancelAction;

    public SnapshotProgressPanel() {
        cancelButton = new JButton(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no action set, clicking the button does nothing.
                if (cancelAction != null)
                    cancelAction.run();
            }
        });
        // Stays disabled until setCancelEnabled enables it for a phase that allows cancelling.
        cancelButton.setEnabled(false);
        // Not opaque, so the parent's background shows through.
        setOpaque(false);
        // One growing column, wrapping after each add: the display at full width, the button on
        // its own row at the right.
        setLayout(new MigLayout("insets 0, wrap", "[grow]"));
        add(progressDisplay, "growx");
        add(cancelButton, "align right");
    }

    public ProgressPanel getProgressDisplay() {
        return progressDisplay;
    }

    /** Shows what the current phase does; null clears the line. */
    public void setDetailText(String text) {
        // The display is given "" instead of null.
        progressDisplay.setDetail(text == null ? "" : text);
    }

    /** What the cancel button runs. */
    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    public void setCancelEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
    }
}
