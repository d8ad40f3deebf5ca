package com.welneria.framework.gui;

import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/** A combo box of values of one type, which hands out the selected value as that type. */
public class TypedComboBox<E> extends JComboBox<E> {

    public TypedComboBox() {
    }

    public TypedComboBox(E[] values) {
        super(values);
    }

    public TypedComboBox(Collection<? extends E> values) {
        // The values are copied into a Vector, so later changes to the collection don't reach the
        // box.
        super(new Vector<E>(values));
    }

    public TypedComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    /** The selected value, or null. */
    @SuppressWarnings("unchecked")
    public E getSelectedValue() {
        // The cast is unchecked, so an item of another type only fails where the caller uses it as
        // E.
        return (E) getSelectedItem();
    }

    public void setSelectedValue(E value) {
        setSelectedItem(value);
    }

    public void addSelectionListener(ActionListener listener) {
        addActionListener(listener);
    }
}
