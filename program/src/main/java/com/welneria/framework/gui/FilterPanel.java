package com.welneria.framework.gui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * A tool bar that filters a view: a text field and, if there are options, a choice of how the text
 * is applied. Subclasses hear of each change in filterChanged.
 */
public class FilterPanel extends JPanel {
    private final JTextField filterField = new JTextField(15);
    private final TypedComboBox<Object> optionBox;

    public FilterPanel(Object... options) {
        super(new MigLayout("insets 2 3 2 3, hidemode 3", "[][grow, fill][]"));
        optionBox = new TypedComboBox<Object>(options);
        // Without options the box is hidden; with hidemode 3 the field takes its space.
        optionBox.setVisible(options.length > 0);
        add(new JLabel("Filter:"));
        add(filterField);
        add(optionBox);
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                filterChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                filterChanged();
            }

            // Attribute changes leave the text unchanged, so they are ignored.
            public void changedUpdate(DocumentEvent e) {
            }
        });
        // Choosing an option reports a change just like typing does.
        optionBox.addActionListener(e -> filterChanged());
    }

    /** The text to filter by, trimmed; empty means no filter. */
    public String getFilterText() {
        return filterField.getText().trim();
    }

    /** The chosen option, or null if there are none. */
    public Object getFilterOption() {
        // With no options the box is empty, so this gives null.
        return optionBox.getSelectedItem();
    }

    /**
     * Called on every edit and option change; the text is not yet trimmed when read through
     * getFilterText.
     */
    protected void filterChanged() {
    }
}
