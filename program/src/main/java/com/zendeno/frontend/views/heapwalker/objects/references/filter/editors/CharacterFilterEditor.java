package com.zendeno.frontend.views.heapwalker.objects.references.filter.editors;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A text field for the one character that char values are compared with.
 */
public class CharacterFilterEditor implements FilterEditor {
    private final JTextField field = new JTextField(2);

    @Override
    public JComponent getComponent() {
        return field;
    }

    @Override
    public Object getValue() {
        // Needs validateValue to have passed; with empty text charAt throws
        // StringIndexOutOfBoundsException.
        return field.getText().charAt(0);
    }

    @Override
    public void validateValue() throws FilterException {
        // Exactly one char: empty and longer input both fail, and so does a character outside the
        // basic plane, which takes two chars.
        if (field.getText().length() != 1) {
            throw new FilterException("Please enter a single character.");
        }
    }
}
