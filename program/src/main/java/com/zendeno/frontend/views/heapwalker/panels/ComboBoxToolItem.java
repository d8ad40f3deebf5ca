package com.zendeno.frontend.views.heapwalker.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A combo box in the tool bar of a heap walker view. The item is the combo box's parent, so a view
 * shows and hides the combo box through it.
 */
public class ComboBoxToolItem extends JPanel {
    private final boolean fixedSize;

    public ComboBoxToolItem(JComboBox<?> comboBox) {
        this(comboBox, false);
    }

    /**
     * @param fixedSize whether the item keeps its preferred size in the tool bar instead of taking
     * the room that is left
     */
    public ComboBoxToolItem(JComboBox<?> comboBox, boolean fixedSize) {
        super(new BorderLayout());
        this.fixedSize = fixedSize;
        setOpaque(false);
        add(comboBox, BorderLayout.CENTER);
    }

    @Override
    public Dimension getMaximumSize() {
        // When not fixed, the width may grow up to what the panel allows while the height stays
        // preferred, so a tool bar's box layout stretches the box sideways but never taller.
        return fixedSize ? getPreferredSize() : new Dimension(super.getMaximumSize().width, getPreferredSize().height);
    }
}
