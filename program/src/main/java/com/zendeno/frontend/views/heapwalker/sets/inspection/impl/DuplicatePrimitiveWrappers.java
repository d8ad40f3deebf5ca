package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.core.model.PrimitiveType;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;
import com.zendeno.frontend.reference.filter.controls.ObjectKindComboBox;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The inspection of duplicate primitive wrappers (like java.lang.Integer) of the chosen primitive
 * type.
 */
public class DuplicatePrimitiveWrappers extends InspectionImpl {

    private final ObjectKindComboBox kindCombo;

    public DuplicatePrimitiveWrappers(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
        // The combo's selection is the only input, and it is read again each time the options are
        // built.
        kindCombo = new ObjectKindComboBox(this);
    }

    public PrimitiveType getSelectedKind() {
        return kindCombo.getSelectedKind();
    }

    @Override
    protected void layoutOptions(JPanel panel) {
        panel.add(new JLabel("Primitive type:"), "split");
        panel.add(kindCombo);
    }

    /**
     * Not calling super adds nothing, since InspectionImpl adds no options of its own. The value
     * is the PrimitiveType itself and its Java name is the shown text.
     */
    @Override
    protected void addOptions(List<FilterParam> options) {
        PrimitiveType kind = getSelectedKind();
        options.add(new FilterParam("Primitive type", "primitiveType", kind, kind.getJavaName(),
                "The primitive type whose wrapper objects are compared."));
    }
}
