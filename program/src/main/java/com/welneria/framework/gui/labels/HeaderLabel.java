package com.welneria.framework.gui.labels;

import java.awt.Font;

import javax.swing.JLabel;

/** The header of a field or section: a bold label. */
public class HeaderLabel extends JLabel {
    public HeaderLabel(String text) {
        super(text);
        // The label's own font in bold, with the same face and size.
        setFont(getFont().deriveFont(Font.BOLD));
    }
}
