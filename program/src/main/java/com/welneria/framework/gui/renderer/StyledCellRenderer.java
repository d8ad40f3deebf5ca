package com.welneria.framework.gui.renderer;

import javax.swing.JList;

import com.jidesoft.swing.StyledLabelBuilder;

/**
 * A styled list cell renderer whose subclasses give each entry in configureLabel; the null that an empty combo box
 * draws shows nothing.
 */
public class StyledCellRenderer extends StyledListCellRenderer {
    @Override
    protected void renderEntry(StyledLabelBuilder builder, JList list, Object value, int index, boolean isSelected,
                               boolean cellHasFocus) {
        // A null value adds nothing, so the label shows no text.
        if (value != null) {
            configureLabel(builder, list, value, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Subclasses override this; by default it shows the value's toString.
     */
    protected void configureLabel(StyledLabelBuilder builder, JList list, Object value, int index, boolean isSelected,
                                  boolean cellHasFocus) {
        // This calls the parent's renderEntry directly, because this class's renderEntry would
        // call configureLabel again and never end.
        super.renderEntry(builder, list, value, index, isSelected, cellHasFocus);
    }
}
