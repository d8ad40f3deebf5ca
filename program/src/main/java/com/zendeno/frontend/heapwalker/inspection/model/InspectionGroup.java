/*
 * Non-selectable node in a view selector that groups the inspections of one category. Its title
 * and icon come from the category, with the same icon whether selected or not. Its children are
 * the inspection implementations given to the constructor.
 */
package com.zendeno.frontend.heapwalker.inspection.model;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.InspectionImpl;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class InspectionGroup implements ViewItem {
    private InspectionCategory category;
    private JPanel panel;

    private Collection<InspectionImpl> inspections;

    public InspectionGroup(InspectionCategory category, Collection<InspectionImpl> inspections) {
        this.category = category;
        this.inspections = inspections;
    }

    @Override
    public Collection<? extends ViewItem> getChildren() {
        // Returns the collection stored by the constructor, so changes the caller makes to it
        // later also show up here.
        return inspections;
    }

    @Override
    public String getTitle() {
        return category.toString();
    }

    @Override
    public Icon getIcon(boolean selected) {
        return category.getIcon();
    }

    @Override
    public JComponent getComponent() {
        // The panel is created on first request and reused after that; it stays an empty
        // placeholder.
        if (panel == null) {
            panel = new JPanel();
        }
        return panel;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isSelectable() {
        // Not selectable, which fits the empty onShow, onHide and onSelect hooks.
        return false;
    }

    @Override
    public boolean isIconOnly() {
        return false;
    }

    @Override
    public void onSelect() {
    }
}
