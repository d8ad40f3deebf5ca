package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** A white panel with a gray message in its middle, shown where a view has nothing to show yet. */
public class MessagePanel extends JPanel {
    public MessagePanel(String message) {
        // GridBagLayout centres a single component added without constraints.
        super(new GridBagLayout());
        setBackground(Color.WHITE);
        JLabel label = new JLabel(message);
        label.setForeground(Color.GRAY);
        add(label);
    }
}
