package com.welneria.framework.gui;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Sets a renderer on a list whose element type the renderer's type does not name. */
public class ListUtils {
    private ListUtils() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void setCellRenderer(JList list, ListCellRenderer renderer) {
        // Raw types let any renderer through; one that cannot take the list's elements fails only
        // when cells are painted.
        list.setCellRenderer(renderer);
    }
}
