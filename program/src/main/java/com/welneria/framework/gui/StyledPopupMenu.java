package com.welneria.framework.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/** A popup menu in the framework's look: white, with a thin gray frame. */
public class StyledPopupMenu extends JPopupMenu {
    public StyledPopupMenu() {
        setBackground(Color.WHITE);
        // A gray line outside, with two empty pixels above and below the items.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(2, 0, 2, 0)));
    }
}
