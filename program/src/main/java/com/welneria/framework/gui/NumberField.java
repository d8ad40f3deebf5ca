package com.welneria.framework.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field that takes only digits (a port, a count). */
public class NumberField extends JTextField {

    public NumberField(int columns) {
        super(new PlainDocument() {
            @Override
            public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
                // An insert with any non-digit, such as a pasted "12a", is dropped whole, not
                // filtered.
                if (text != null && text.chars().allMatch(Character::isDigit)) {
                    super.insertString(offset, text, attributes);
                }
            }
        }, null, columns);
    }

    /** The number, or the default if the field is empty or the number too large. */
    public int getValue(int defaultValue) {
        try {
            // An empty field, or a number above 2147483647, throws here and yields the default.
            return Integer.parseInt(getText());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
