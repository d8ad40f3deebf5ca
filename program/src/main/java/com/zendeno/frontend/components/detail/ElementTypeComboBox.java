package com.zendeno.frontend.components.detail;

import com.zendeno.core.settings.profiling.ElementType;

import javax.swing.JComboBox;

/**
 * The choice of the aggregation level of a view: methods, classes, packages and, where the view
 * offers it, J2EE components. Its model may be shared by several views, which then follow one
 * choice.
 */
public class ElementTypeComboBox extends JComboBox<ElementType> {
    public ElementTypeComboBox(boolean withComponents) {
        for (ElementType type : ElementType.values()) {
            // The types are added in enum order; J2EE_COMPONENTS is left out unless asked for.
            if (withComponents || type != ElementType.J2EE_COMPONENTS) {
                addItem(type);
            }
        }
        // Set explicitly, because the first type added need not be METHOD.
        setSelectedItem(ElementType.METHOD);
    }
}
