package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.InspectionView;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * One inspection of the heap walker as an entry of its inspections selector: it shows the
 * inspection's own panel (its options), under the inspection's label and its category's icon,
 * within the group of its category ({@code InspectionGroup}). Each inspection type names the
 * implementation it is made of.
 */
public abstract class InspectionImpl extends InspectionView implements ViewItem {

    private final InspectionType inspectionType;

    protected InspectionImpl(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(heapWalker);
        this.inspectionType = inspectionType;
    }

    public InspectionType getInspectionType() {
        return inspectionType;
    }

    @Override
    public Collection<? extends ViewItem> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public String getTitle() {
        return inspectionType.toString();
    }

    @Override
    public Icon getIcon(boolean selectedOrHover) {
        return inspectionType.getCategory().getIcon();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onSelect() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isIconOnly() {
        return false;
    }
}
