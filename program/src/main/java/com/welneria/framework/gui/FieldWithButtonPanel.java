package com.welneria.framework.gui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/** A field that takes the width, with its button (browse, choose) beside it. */
public class FieldWithButtonPanel extends JPanel {
    public FieldWithButtonPanel(JComponent field, JButton button) {
        // No insets, so the field lines up with plain fields in a form. The field takes the spare
        // width and the button keeps its size.
        super(new MigLayout("insets 0", "[grow, fill][]"));
        setOpaque(false);
        add(field);
        add(button);
    }
}
