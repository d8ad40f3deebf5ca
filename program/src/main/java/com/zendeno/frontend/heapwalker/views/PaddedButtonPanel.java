/*
 * Wraps a button in a white panel with a 3-pixel strut on its left, which spaces the tool bar
 * buttons apart.
 */
package com.zendeno.frontend.heapwalker.views;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class PaddedButtonPanel extends JPanel
{
    public PaddedButtonPanel(JButton button)
    {
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        add(Box.createHorizontalStrut(3), BorderLayout.WEST);
        add(button, BorderLayout.CENTER);
    }
}
