package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that asks for one line of text, set up step by step: the title, the message above the
 * field, an error shown in red (a wrong earlier entry) and whether the text is secret (a password).
 */
public class BuilderBase<T extends BuilderBase<T>> {
    /**
     * A Window, so both the frame and the dialog constructors can set it.
     */
    private final Window owner;
    private String title = "";
    private String message;
    private String error;
    private boolean secret;

    public BuilderBase(CustomFrame owner) {
        this.owner = owner;
    }

    public BuilderBase(CustomDialog owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T title(String title) {
        this.title = title;
        return self();
    }

    public T message(String message) {
        this.message = message;
        return self();
    }

    public T error(String error) {
        this.error = error;
        return self();
    }

    public T secret(boolean secret) {
        this.secret = secret;
        return self();
    }

    /** Shows the dialog and waits; the text entered, or null if the dialog was cancelled. */
    public String show() {
        // 25 columns wide.
        final JTextField field = secret ? new JPasswordField(25) : new JTextField(25);
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 1", "[grow, fill]"));
        // The error goes above the message; either may be left out.
        if (error != null) {
            JLabel errorLabel = new JLabel(error);
            errorLabel.setForeground(Color.RED);
            panel.add(errorLabel);
        }
        if (message != null) {
            panel.add(new JLabel(message));
        }
        panel.add(field);
        JOptionPane pane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
            @Override
            public void selectInitialValue() {
                field.requestFocusInWindow();
            }
        };
        // The dialog from createDialog is modal, so this waits until it closes.
        pane.createDialog(owner, title).setVisible(true);
        Object value = pane.getValue();
        // Closing the window leaves no Integer value; both that and Cancel give null.
        if (!(value instanceof Integer) || (Integer) value != JOptionPane.OK_OPTION) {
            return null;
        }
        // An empty field gives "", never null.
        return secret ? new String(((JPasswordField) field).getPassword()) : field.getText();
    }
}
