/*
 * Shows a message line, an optional detail line, a 0 to 100 progress bar and a hint line that
 * stays hidden until a hint is set. Text setters ignore values equal to the current text and
 * notify the single change listener only on a real change; progress changes never notify it.
 * Negative progress switches the bar to indeterminate, and any value of zero or more switches it
 * back.
 */
package com.welneria.framework.gui;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * A progress panel with message, detail, progress bar, and hint label.
 * 
 */
public class ProgressPanel extends JPanel {
    private JLabel messageLabel, detailLabel;
    private HintLabel hintLabel;
    private JProgressBar progressBar;

    /**
     * indeterminate mirrors the bar's mode so setProgress can tell when to switch. cancelled is
     * only stored here and read back.
     */
    private boolean detailed, cancelled=false, indeterminate;
    private ChangeListener changeListener;
    private String hintText;

    public ProgressPanel(boolean detailed) {
        this.detailed = detailed;
        createComponents();
        layoutComponents();
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isDetailed() {
        return detailed;
    }

    public void setMessage(String message) {
        // An empty message becomes one space so the label keeps its line height.
        if (message.length() == 0)
            message = " ";
        if (!message.equals(messageLabel.getText())) {
            messageLabel.setText(message);
            fireChange();
        }
    }

    public void setDetail(String detail) {
        if (detail.length() == 0)
            detail = " ";
        // The detail label is updated even when the panel is not detailed, though it is then not
        // laid out.
        if (!detail.equals(detailLabel.getText())) {
            detailLabel.setText(detail);
            fireChange();
        }
    }

    public void setHint(String hint) {
        // A null hint hides the label and forgets the stored text, so setting the same hint again
        // afterwards updates the label and fires a change. Showing or hiding the label alone never
        // fires.
        if (hint == null) {
            hintLabel.setVisible(false);
            hintText = null;
        } else {
            hintLabel.setVisible(true);
            if (!hint.equals(hintText)) {
                hintLabel.setText(hint);
                hintText = hint;
                fireChange();
            }
        }
    }

    /**
     * Example: -1 shows an indeterminate bar at value 0, and a second -1 changes nothing. Then 40
     * returns to a determinate bar at 40, and 150 is capped at 100.
     */
    public void setProgress(int progress) {
        if (progress >= 0) {
            if (isIndeterminate()) {
                setIndeterminate(false);
            }
            setProgressValue(progress);
        } else if (!isIndeterminate()) {
            setProgressValue(0);
            setIndeterminate(true);
        }
    }

    private void setProgressValue(int progress) {
        if (progress > 100) {
            progress = 100;
        }

        if (progressBar.getValue() != progress) {
            progressBar.setValue(progress);
        }
    }

    private void fireChange() {
        if (changeListener != null) {
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    private void createComponents() {
        messageLabel = new JLabel(" ");
        detailLabel = new JLabel(" ");
        hintLabel = new HintLabel(" ");
        hintLabel.setVisible(false);

        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    }

    private void layoutComponents() {
        // The rows are message, detail (only when detailed, with no gap above it), bar and hint; a
        // detailed panel gives "[]0[][][]".
        setLayout(
                new MigLayout("insets 0, wrap", "[grow]", "[]" + (detailed ? "0[]" : "") + "[][]"));

        add(messageLabel);
        if (detailed) {
            add(detailLabel);
        }

        add(progressBar, "growx");
        // hidemode 2 lets the hidden hint take no space.
        add(hintLabel, "growx, w 100, hidemode 2");

        // Fixes the bar's preferred width at 350 while keeping its natural height.
        progressBar
                .setPreferredSize(new Dimension(350, (int) progressBar.getPreferredSize().getHeight()));
    }

    public void setText(String text) {
        setMessage(text);
    }

    public void setValue(int progress) {
        setProgress(progress);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        progressBar.setIndeterminate(indeterminate);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void reset() {
    }
}
