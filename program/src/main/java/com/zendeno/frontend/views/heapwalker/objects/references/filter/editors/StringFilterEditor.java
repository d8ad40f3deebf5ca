package com.zendeno.frontend.views.heapwalker.objects.references.filter.editors;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A text field for the string that string values are compared with.
 */
public class StringFilterEditor implements FilterEditor {
    private final JTextField field = new JTextField(20);

    @Override
    public JComponent getComponent() {
        return field;
    }

    @Override
    public Object getValue() {
        return field.getText();
    }

    @Override
    public void validateValue() throws FilterException {
        // Only empty text fails; whitespace is kept and compared as entered, unlike the array
        // editor, which rejects blank text.
        if (field.getText().isEmpty()) {
            throw new FilterException("Please enter a string value.");
        }
    }
}
