package com.zendeno.frontend.common.ui.viewmode;

import com.zendeno.frontend.base.view.mode.DisplayMode;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Chooses how a tree view shows its nodes: as a tree or as a tree map. Starts on the tree.
 */
@SuppressWarnings("serial")
public class ViewModeComboBox extends JComboBox<DisplayMode> {
    public static final String NAME = "viewMode";

    public ViewModeComboBox() {
        super(DisplayMode.values());
        setName(NAME);
        // The tree mode is selected explicitly at the start.
        setSelectedItem(DisplayMode.TREE);
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                // The value is null when nothing is selected; getLabel then gives an empty text.
                return super.getListCellRendererComponent(list, getLabel((DisplayMode) value), index, selected, focus);
            }
        });
    }

    /** The text the box shows for a mode. */
    private static String getLabel(DisplayMode mode) {
        if (mode == null) {
            return "";
        }
        // Every mode but TREE_MAP shows "Call Tree".
        return mode == DisplayMode.TREE_MAP ? "Tree Map" : "Call Tree";
    }

    public DisplayMode getMode() {
        // Null while nothing is selected.
        return (DisplayMode) getSelectedItem();
    }

    public void setMode(DisplayMode mode) {
        setSelectedItem(mode);
    }
}
