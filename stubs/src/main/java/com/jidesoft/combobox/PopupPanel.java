package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Stand-in for the commercial JIDE combo box popup panel (jide-oss lacks it): what a
 * {@link CheckBoxListComboBox} shows in its popup; a panel that is not resizable keeps the popup
 * at its size.
 */
public class PopupPanel extends JPanel {
    private boolean resizable = true;

    public PopupPanel(Component contents) {
        super(new BorderLayout());
        add(contents, BorderLayout.CENTER);
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }
}
