package com.welneria.framework.gui;

import javax.swing.JPanel;

/** Takes in the control panel of a view, which attaches itself once its controls are built. */
public interface PanelHost {
    void attachPanel(JPanel panel);
}
