package com.welneria.framework.gui.list;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * A list cell renderer drawn as a panel: by default its title label shows the item's text;
 * subclasses lay out more components and fill them. Selected rows take the list's selection
 * colours (applyForeground and applyBackground pass them on to the components).
 */
public class ListItemRenderer extends JPanel implements ListCellRenderer<Object> {
    /**
     * One label is reused for every row; each call overwrites its text and colours.
     */
    private final RendererLabel titleLabel = new RendererLabel();

    public ListItemRenderer() {
        super(new BorderLayout());
        // Gives 1 pixel of padding above and below and 2 pixels left and right.
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        add(titleLabel, BorderLayout.CENTER);
    }

    public RendererLabel getTitleLabel() {
        return titleLabel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // A null item shows as an empty row.
        titleLabel.setText(value == null ? "" : value.toString());
        setOpaque(true);
        // The selection is read from the list itself, not from the isSelected argument.
        updateColors(list, index);
        return this;
    }

    /** Gives the row the list's colours, the selection's where the row is selected. */
    protected void updateColors(JList list, int index) {
        boolean selected = list.isSelectedIndex(index);
        applyForeground(selected ? list.getSelectionForeground() : list.getForeground());
        applyBackground(selected ? list.getSelectionBackground() : list.getBackground());
    }

    /**
     * Subclasses that override this should call it too, so the panel and title label keep the
     * colour.
     */
    protected void applyForeground(Color fgColor) {
        setForeground(fgColor);
        titleLabel.setForeground(fgColor);
    }

    protected void applyBackground(Color bgColor) {
        setBackground(bgColor);
        titleLabel.setBackground(bgColor);
    }
}
