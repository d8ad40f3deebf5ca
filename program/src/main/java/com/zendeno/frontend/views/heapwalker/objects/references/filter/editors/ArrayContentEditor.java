package com.zendeno.frontend.views.heapwalker.objects.references.filter.editors;

import com.zendeno.frontend.references.filter.FilterElementType;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A text field for the content that arrays of one element type are compared with (see
 * {@link FilterElementType#parseArray}).
 */
public class ArrayContentEditor implements FilterEditor {
    private final FilterElementType elementType;
    private final JTextField field = new JTextField(20);

    public ArrayContentEditor(FilterElementType elementType) {
        this.elementType = elementType;
    }

    @Override
    public JComponent getComponent() {
        return field;
    }

    @Override
    public Object getValue() {
        return elementType.parseArray(field.getText());
    }

    @Override
    public void validateValue() throws FilterException {
        try {
            // Blank input is turned into the same failure as input that does not parse, so both
            // get the one hint message.
            if (field.getText().trim().isEmpty()) {
                throw new IllegalArgumentException();
            }
            // Parsed only as a check; the result is dropped and the text is parsed again when the
            // value is read.
            getValue();
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException, which includes NumberFormatException, is caught;
            // other failures of parseArray pass through.
            throw new FilterException("Please enter " + elementType.getInputHint() + ".");
        }
    }
}
