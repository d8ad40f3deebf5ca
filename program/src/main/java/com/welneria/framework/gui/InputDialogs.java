package com.welneria.framework.gui;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/** Dialogs that ask for a line of text. */
public class InputDialogs {
    private InputDialogs() {
    }

    /** Decides whether an entered text is taken; it tells the user why not itself. */
    public interface Validator {
        boolean validate(String text);
    }

    /**
     * Asks for a text, starting from the initial one, until the validator takes the text entered
     * (trimmed) or the user cancels; returns that text, or null if cancelled.
     */
    public static String showInputDialog(JComponent owner, String message, String title, String initial,
            Validator validator) {
        // Each retry starts from the last text entered (trimmed), so the user corrects it rather
        // than retyping.
        String text = initial;
        while (true) {
            Object answer = JOptionPane.showInputDialog(owner, message, title, JOptionPane.QUESTION_MESSAGE, null,
                    null, text);
            // Cancel and closing the dialog both answer null.
            if (answer == null) {
                return null;
            }
            text = answer.toString().trim();
            // Without a validator any text, even an empty one, is taken.
            if (validator == null || validator.validate(text)) {
                return text;
            }
        }
    }
}
