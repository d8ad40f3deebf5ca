package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;
import com.zendeno.frontend.reference.filter.controls.ObjectTypeSelector;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The inspection of arrays with zero length, of the chosen element type ("Object" or a primitive
 * type).
 */
public class ZeroLengthArrays extends InspectionImpl {

    private final ObjectTypeSelector typeSelector;

    public ZeroLengthArrays(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
        typeSelector = new ObjectTypeSelector(this);
    }

    public ObjectTypeSelector getTypeSelector() {
        return typeSelector;
    }

    @Override
    protected void layoutOptions(JPanel panel) {
        panel.add(new JLabel("Array type:"), "split");
        // The only control. Unlike DuplicateArrays there is no cutoff, since this class extends
        // InspectionImpl directly.
        panel.add(typeSelector);
    }

    @Override
    protected void addOptions(List<FilterParam> options) {
        // The option is shared with DuplicateArrays, so both report the array type with the same
        // title, key and text.
        options.add(DuplicateArrays.arrayTypeParam(typeSelector.getSelectedItem()));
    }
}
