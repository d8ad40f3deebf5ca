/*
 * Adapts a ComponentRenderer to the quick-search cell renderer: the superclass works out whether
 * and what to highlight, while the wrapped renderer draws the cell and decides the bounds.
 */
package com.zendeno.frontend.table;

import com.welneria.framework.gui.quicksearch.ComponentRenderer;
import com.welneria.framework.gui.quicksearch.SearchCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

@SuppressWarnings("serial")
public class ComponentCellRenderer extends SearchCellRenderer {

    private ComponentRenderer renderer;

    public ComponentCellRenderer(ComponentRenderer renderer) {
        this.renderer = renderer;
    }

    public ComponentRenderer getRenderer() {
        return renderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // The superclass call runs first so isHighlighting() and getHighlightText() reflect this
        // cell; passing null clears the highlight when none is active.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        renderer.setSearchHighlight(isHighlighting() ? getHighlightText() : null);
        return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Bounds go to the wrapped renderer first and are then copied back from it, so both components
     * report the same geometry.
     */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        renderer.setBounds(x, y, w, h);
        super.setBounds(renderer.getX(), renderer.getY(), renderer.getWidth(), renderer.getHeight());
    }

}
