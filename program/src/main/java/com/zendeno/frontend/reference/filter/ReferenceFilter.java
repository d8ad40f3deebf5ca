package com.zendeno.frontend.reference.filter;

import com.zendeno.core.session.heap.inspection.InspectionFilter;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.InspectionView;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The options of an inspection that selects objects by the references they are held by (stack,
 * thread local, weak references, a script): its controls, laid out on the inspection's panel, the
 * parameters they describe, and the filter the analysis runs with them.
 */
public abstract class ReferenceFilter {

    private final InspectionType inspectionType;
    private final InspectionView view;
    private JPanel panel;
    /**
     * Kept apart from the panel because parameters or validation may need the controls before any
     * panel is made.
     */
    private boolean created;

    protected ReferenceFilter(InspectionType inspectionType, InspectionView view) {
        this.inspectionType = inspectionType;
        this.view = view;
    }

    public InspectionType getInspectionType() {
        return inspectionType;
    }

    /** The inspection panel that shows the filter's controls; may be null. */
    public InspectionView getView() {
        return view;
    }

    /** The inspection panel that the filter's changes are reported to. */
    public InspectionView getController() {
        // The same inspection panel as getView.
        return view;
    }

    /** The filter's controls in a panel of their own, made on the first call. */
    public JPanel getPanel() {
        // Built only on the first call; later calls return the same panel and do not reset the
        // controls.
        if (panel == null) {
            ensureComponents();
            panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]"));
            layoutInto(panel);
            // Start values are set after layout and only once, so later edits survive further
            // calls.
            applyValue();
        }
        return panel;
    }

    /** The parameters of the filter as the controls show them now, to describe the inspection. */
    public List<FilterParam> getParams() {
        // Parameters may be asked for before any panel exists, so the controls are made here too.
        ensureComponents();
        List<FilterParam> result = new ArrayList<>();
        addParams(result);
        return result;
    }

    /** Checks the input and shows what is wrong; true when the filter can run. */
    public boolean isInputValid() {
        ensureComponents();
        return validateInput();
    }

    /** Creates the controls once: for the panel, or for the parameters without a panel. */
    private void ensureComponents() {
        if (!created) {
            // Set before creating, so a call back into ensureComponents from createComponents does
            // not create twice.
            created = true;
            createComponents();
        }
    }

    /** Creates the controls; subclasses call this first. */
    protected void createComponents() {
    }

    protected abstract void layoutInto(JPanel panel);

    protected abstract void addParams(List<FilterParam> result);

    protected boolean validateInput() {
        return true;
    }

    /** Sets the controls to the filter's start values. */
    public void applyValue() {
    }

    /** The filter the analysis runs for the inspection with the given id. */
    public abstract InspectionFilter createFilter(int inspectionId);
}
