package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.core.model.PrimitiveType;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;
import com.zendeno.frontend.reference.filter.controls.ObjectTypeSelector;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The duplicate arrays inspection: arrays of the chosen element type ("Object" or a primitive
 * type) with the same content, from the cutoff of their shallow size on.
 */
public class DuplicateArrays extends ValueGroupingInspection {

    private final ObjectTypeSelector typeSelector;

    public DuplicateArrays(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
        typeSelector = new ObjectTypeSelector(this);
    }

    public ObjectTypeSelector getTypeSelector() {
        return typeSelector;
    }

    @Override
    protected void layoutOptions(JPanel panel) {
        panel.add(new JLabel("Array type:"), "split");
        panel.add(typeSelector, "wrap");
        // The type selector's "wrap" ends its row, so the cutoff controls added by the superclass
        // start on a row of their own.
        super.layoutOptions(panel);
    }

    @Override
    protected void addOptions(List<FilterParam> options) {
        // The array type comes before the cutoff, the same order as in the panel.
        options.add(arrayTypeParam(typeSelector.getSelectedItem()));
        super.addOptions(options);
    }

    /** The array type option: the element type, "Object" or a primitive type by its Java name. */
    static FilterParam arrayTypeParam(Object elementType) {
        // A primitive type is shown by its Java name (e.g. "int"). Any other item, such as
        // "Object", goes through String.valueOf, so a null item shows as "null".
        String name = elementType instanceof PrimitiveType ? ((PrimitiveType)elementType).getJavaName() : String.valueOf(elementType);
        return new FilterParam("Array type", "arrayType", elementType, name,
                "The element type of the arrays, \"Object\" or a primitive type.");
    }
}
