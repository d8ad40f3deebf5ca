package com.zendeno.frontend.base.view.mode;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * The choice of a tree view's display mode in its tool bar: a combo box of the modes, tree or tree
 * map, that the view reads its mode from.
 */
public class DisplayModel extends JComboBox<DisplayMode> {

    public DisplayModel() {
        // The items are the enum constants; the renderer below only changes the text shown for
        // each.
        super(DisplayMode.values());
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Anything other than TREE_MAP, null included, is shown as "Tree".
                return super.getListCellRendererComponent(list, value == DisplayMode.TREE_MAP ? "Tree map" : "Tree",
                        index, isSelected, cellHasFocus);
            }
        });
    }

    public DisplayMode getDisplayMode() {
        // The items are only DisplayMode values, so the cast holds unless an item of another type
        // is set.
        return (DisplayMode) getSelectedItem();
    }

    public void setDisplayMode(DisplayMode mode) {
        setSelectedItem(mode);
    }
}
