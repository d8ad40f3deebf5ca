package com.welneria.framework.gui;

import com.welneria.framework.filter.ViewFilter;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * An editable combo box of filter texts whose editor is a {@link FilterTextField}: the list holds
 * the texts entered before, Enter in the field commits a text.
 */
@SuppressWarnings("serial")
public class FilterComboBox extends JComboBox<String> {
    private final FilterTextField filterField;

    public FilterComboBox(final FilterTextField filterField, DefaultComboBoxModel<String> items) {
        super(items);
        this.filterField = filterField;
        setEditable(true);
        // The whole filter panel is the editor, so its menu button shows inside the combo box.
        setEditor(new ComboBoxEditor() {
            public Component getEditorComponent() {
                return filterField;
            }

            public void setItem(Object item) {
                // A null item shows as an empty field.
                filterField.setText(item == null ? "" : item.toString());
            }

            public Object getItem() {
                return filterField.getText();
            }

            public void selectAll() {
                filterField.getTextField().selectAll();
            }

            public void addActionListener(ActionListener l) {
                // Listeners go on the inner text field, so Enter there fires the combo box's
                // action and commits the text.
                filterField.getTextField().addActionListener(l);
            }

            public void removeActionListener(ActionListener l) {
                filterField.getTextField().removeActionListener(l);
            }
        });
    }

    public FilterTextField getFilterField() {
        return filterField;
    }

    /** The filter the field's choices describe. */
    public ViewFilter getFilter() {
        return filterField.getFilter();
    }
}
