package com.welneria.framework.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** The leading component of a row, sized by its RowLayout together with the other rows of that layout. */
public class RowPanel extends JPanel {
    private final RowLayout rowLayout;

    public RowPanel(JComponent component, RowLayout rowLayout) {
        super(new BorderLayout());
        this.rowLayout = rowLayout;
        setOpaque(false);
        add(component, BorderLayout.WEST);
        rowLayout.add(this);
    }

    /**
     * The size from its content alone, which the layout compares across rows.
     */
    Dimension getOwnPreferredSize() {
        return super.getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        // A size set explicitly wins over the layout's.
        return isPreferredSizeSet() ? super.getPreferredSize() : rowLayout.getPreferredSize(this);
    }
}
