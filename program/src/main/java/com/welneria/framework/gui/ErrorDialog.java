package com.welneria.framework.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Shows an error: a message, a detail below it, the error text (a compiler's messages, a stack
 * trace) in a scrolling area and a footer below that, with an accept button and, if it has a text,
 * a cancel button.
 */
public class ErrorDialog extends CustomDialog {
    private final JLabel messageLabel = new JLabel();
    private final JLabel detailLabel = new JLabel();
    private final JTextArea errorArea = new JTextArea(12, 70);
    private final JLabel footerLabel = new JLabel();
    private final JButton acceptButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");
    private boolean cancelled;

    private ErrorDialog(Frame owner) {
        super(owner);
        init();
    }

    private ErrorDialog(CustomDialog owner) {
        super(owner);
        init();
    }

    /** A dialog owned by the window (a frame or a dialog of the application, else none). */
    public static ErrorDialog create(Window owner) {
        // A dialog owner keeps the error above the modal dialog that caused it. Owners that are
        // neither frames nor CustomDialogs give no owner.
        if (owner instanceof CustomDialog) {
            return new ErrorDialog((CustomDialog) owner);
        }
        return new ErrorDialog(owner instanceof Frame ? (Frame) owner : null);
    }

    /** Reports an unexpected failure: printed, and shown with its stack trace if there is a display. */
    public static void report(Throwable t) {
        // Always printed, even when it is shown as well.
        t.printStackTrace();
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        StringWriter trace = new StringWriter();
        // The trace is captured before the dialog code runs.
        t.printStackTrace(new PrintWriter(trace));
        SwingStyles.runUnchecked(() -> {
            ErrorDialog dialog = create(CustomFrame.getActiveWindow());
            dialog.setTitle("Error");
            dialog.setMessage("An unexpected error occurred:");
            dialog.setErrorMessage(trace.toString());
            dialog.setVisible(true);
            // The dialog is modal, so this runs only after the user closes it.
            dialog.dispose();
        });
    }

    public static void handleException(Exception e) {
        report(e);
    }

    private void init() {
        setModal(true);
        errorArea.setEditable(false);
        errorArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, errorArea.getFont().getSize()));
        detailLabel.setVisible(false);
        cancelButton.setVisible(false);
        footerLabel.setVisible(false);
        // With hidemode 3, hidden rows take no space. Only the third row, the error area, grows.
        JPanel panel = new JPanel(new MigLayout("wrap 1, hidemode 3", "[grow, fill]", "[][][grow, fill][][]"));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(messageLabel);
        panel.add(detailLabel);
        panel.add(new JScrollPane(errorArea));
        panel.add(footerLabel);
        // "split" puts both buttons in one cell. The tags let MigLayout order them by the
        // platform's button order.
        panel.add(acceptButton, "split, tag ok");
        panel.add(cancelButton, "tag cancel");
        getContentPane().add(panel, BorderLayout.CENTER);
        // Accept and cancel only hide the dialog; callers read isCancelled and dispose of it.
        acceptButton.addActionListener(e -> close(false));
        cancelButton.addActionListener(e -> close(true));
        getRootPane().setDefaultButton(acceptButton);
        pack();
    }

    private void close(boolean cancel) {
        cancelled = cancel;
        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Reset on every show, so closing by the window decoration counts as cancelled; only
            // the accept button clears it.
            cancelled = true;
            // Packed again because texts set after init change the preferred size.
            pack();
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    public void setHeader(String header) {
        setMessage(header);
    }

    public void setDetail(String detail) {
        detailLabel.setText(detail);
        // A null or empty detail hides the row entirely.
        detailLabel.setVisible(detail != null && !detail.isEmpty());
    }

    /** The error text: the messages or the stack trace. */
    public void setErrorMessage(String text) {
        errorArea.setText(text);
        // Scrolls to the top, so the first lines of a trace show rather than its end.
        errorArea.setCaretPosition(0);
    }

    public void setDetails(String text) {
        setErrorMessage(text);
    }

    /** A line below the error text (what follows from the error). */
    public void setFooter(String footer) {
        footerLabel.setText(footer);
        footerLabel.setVisible(footer != null && !footer.isEmpty());
    }

    public void setAcceptText(String text) {
        acceptButton.setText(text);
    }

    /** Shows a cancel button with the text. */
    public void setCancelText(String text) {
        cancelButton.setText(text);
        // Null hides the button; an empty text shows an empty button.
        cancelButton.setVisible(text != null);
    }
}
