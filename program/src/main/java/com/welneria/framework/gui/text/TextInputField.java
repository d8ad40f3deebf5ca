package com.welneria.framework.gui.text;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** A text field that can select its whole text when it gains the focus, so that typing replaces it. */
public class TextInputField extends JTextField {
    private boolean selectAllOnFocus;

    /**
     * Both constructors get the focus listener from the instance initialiser below.
     */
    public TextInputField() {
    }

    public TextInputField(int columns) {
        super(columns);
    }

    {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // A temporary focus gain, as when focus comes back from a popup or another window,
                // leaves the selection alone.
                if (selectAllOnFocus && !e.isTemporary()) {
                    // This is deferred until after the focus event's handling, so later handling
                    // of the same event cannot replace the selection.
                    SwingUtilities.invokeLater(() -> selectAll());
                }
            }
        });
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        this.selectAllOnFocus = selectAllOnFocus;
    }
}
