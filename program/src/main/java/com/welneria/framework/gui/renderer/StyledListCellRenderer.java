package com.welneria.framework.gui.renderer;

import java.awt.Color;

import javax.swing.JList;

import com.jidesoft.swing.StyledLabelBuilder;

/**
 * A list cell renderer whose subclasses give each entry as styled text: renderEntry adds the
 * entry's parts to a builder, which then configures the label.
 */
public class StyledListCellRenderer extends StyledListRenderer {
    private boolean selected;
    private Color selectedForeground;

    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The parent's handling runs first; the text it sets is replaced by the builder below.
        super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus);
        // The state is stored before renderEntry runs, so getColor called from a subclass sees the
        // entry being drawn.
        selected = isSelected;
        selectedForeground = list.getSelectionForeground();
        StyledLabelBuilder builder = new StyledLabelBuilder();
        renderEntry(builder, list, value, index, isSelected, cellHasFocus);
        // The renderer is reused for every entry, so ranges from the last entry drawn must be
        // cleared or they would carry over.
        clearStyleRanges();
        builder.configure(this);
    }

    protected void renderEntry(StyledLabelBuilder builder, JList list, Object value, int index, boolean isSelected,
                               boolean cellHasFocus) {
        // A null value shows as empty text.
        builder.add(value == null ? "" : value.toString());
    }

    /** The colour for text in the entry being drawn: the given one, the selection's in a selected entry. */
    protected Color getColor(Color color) {
        // In a selected entry every colour gives way to the list's selection foreground, so the
        // text stays readable on the selection background.
        return selected ? selectedForeground : color;
    }
}
