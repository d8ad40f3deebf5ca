package com.zendeno.frontend.component.detail;

import com.zendeno.core.settings.profiling.ElementType;

import javax.swing.JComboBox;

/**
 * The choice of the aggregation level of an allocation view in its tool bar: methods, classes or
 * packages, and J2EE components where the view offers them. Methods are chosen at the start.
 */
public class FilterModel extends JComboBox<ElementType> {

    public FilterModel(boolean withComponents) {
        // The first item added to the empty box becomes the selection, which is why methods are
        // chosen at the start.
        addItem(ElementType.METHOD);
        addItem(ElementType.CLASS);
        addItem(ElementType.PACKAGE);
        if (withComponents)
            addItem(ElementType.J2EE_COMPONENTS);
        setName("aggregationLevel");
    }

    /** The chosen aggregation level. */
    public ElementType getSelectedType() {
        // Null if nothing is selected.
        return (ElementType) getSelectedItem();
    }
}
