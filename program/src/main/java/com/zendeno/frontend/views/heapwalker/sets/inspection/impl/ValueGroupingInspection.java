package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * An inspection that groups the objects it finds by a value (duplicate strings and arrays, sparse
 * arrays, hash maps by their key distribution), with a cutoff below which objects are left out:
 * it is measured in the unit of the inspection type and starts at the type's default.
 */
public class ValueGroupingInspection extends InspectionImpl {

    private final JSpinner cutoffSpinner;

    public ValueGroupingInspection(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
        // The range runs from 0 to Integer.MAX_VALUE in steps of 1, starting at the type's
        // default. A default outside that range makes the model's constructor throw. At 0 no
        // object with a non-negative value is left out.
        cutoffSpinner = new JSpinner(new SpinnerNumberModel(inspectionType.getDefaultCutoff(), 0, Integer.MAX_VALUE, 1));
        // Every change fires the "options" event, so listeners read the options again, just as
        // after a new selection.
        cutoffSpinner.addChangeListener(e -> onSelectionChanged());
    }

    /** Objects whose value is below the cutoff are not included. */
    public int getCutoff() {
        // The model holds the value as a Number, so it is read through Number rather than cast to
        // Integer.
        return ((Number)cutoffSpinner.getValue()).intValue();
    }

    @Override
    protected void layoutOptions(JPanel panel) {
        panel.add(new JLabel("Minimum " + getInspectionType().getUnitLabel() + ":"), "split");
        // No "wrap" is needed here: the label's "split" joins the two, and the single-column
        // layout wraps after the spinner.
        panel.add(cutoffSpinner);
    }

    @Override
    protected void addOptions(List<FilterParam> options) {
        options.add(new FilterParam("Minimum " + getInspectionType().getUnitLabel(), "cutoff", getCutoff(),
                "Objects with a " + getInspectionType().getUnitLabel() + " below this value are not included."));
    }
}
