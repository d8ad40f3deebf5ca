package com.zendeno.frontend.views.heapwalker.objects.references.filter.editors;

import javax.swing.JComponent;

/**
 * The input of the value that a heap walker filter compares with.
 */
public interface FilterEditor {
    /**
     * The component the user enters the value in.
     */
    JComponent getComponent();

    /**
     * The value as the filter takes it; valid after {@link #validateValue} passed.
     */
    Object getValue();

    /**
     * Throws with a message that says what to enter when the input is not valid.
     */
    void validateValue() throws FilterException;
}
