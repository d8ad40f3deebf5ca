package com.welneria.framework.gui;

import javax.swing.JButton;
import javax.swing.JComponent;

/** The arrow button that opens the popup of a combo box; it is enabled while the combo box is. */
public class ComboBoxPopupButton extends JButton {
    public ComboBoxPopupButton(JComponent comboBox) {
        super("\u25be");
        // Not focusable, so clicking it leaves the keyboard focus where it was.
        setFocusable(false);
        SwingStyles.bindEnabled(this, comboBox);
    }
}
