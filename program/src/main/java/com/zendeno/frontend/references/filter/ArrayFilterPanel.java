/*
 * Filter editor for array contents. The user picks a match mode (contains, starts with, ends with
 * or equals), enters a value in an editor built for the given element type, and sees a hint about
 * the expected input below it. Validation and focus are passed to that editor. buildFilter turns
 * the chosen mode and the editor's value into an array filter for the snapshot and the selected
 * objects.
 */
package com.zendeno.frontend.references.filter;

import com.welneria.framework.gui.TypedComboBox;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.core.model.NamedReference;
import com.zendeno.core.session.filters.MatchMode;
import com.zendeno.core.session.filters.heap.FilterFactory;
import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.ArrayContentEditor;
import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.FilterException;

import java.util.EnumSet;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class ArrayFilterPanel extends FilterPanel {
    private static final EnumSet<MatchMode> operators = EnumSet.of(MatchMode.CONTAINS, MatchMode.STARTS_WITH, MatchMode.ENDS_WITH, MatchMode.EQUALS);
    private FilterElementType elementType;
    private TypedComboBox<MatchMode> operatorBox;
    private ArrayContentEditor contentPanel;

    public ArrayFilterPanel(FilterOwner owner, FilterElementType elementType) {
        // Passing false defers initialization, because initComponents needs elementType, which is
        // only assigned after the super constructor returns. initialize is then called explicitly
        // below.
        super(owner, false);
        this.elementType = elementType;
        this.initialize();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        operatorBox = new TypedComboBox<MatchMode>(operators);
        contentPanel = new ArrayContentEditor(elementType);
        // Pressing Enter in the content editor confirms the filter through the owner.
        addCommitAction(contentPanel.getComponent());
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Three columns with the last one growing. A bare wrap breaks the row after three cells,
        // so the hint starts a second row, and skip 2 places it under the content editor.
        setLayout(new MigLayout("insets 0, wrap", "[][][grow]", "[][]"));

        add(new JLabel("Array "));
        add(operatorBox);
        add(contentPanel.getComponent(), "growx");
        // The hint text comes from the element type, so each array kind shows its own input
        // description.
        HintLabel hintPanel = new HintLabel("Please enter " + this.elementType.getInputHint());
        hintPanel.applyStyle();
        add(hintPanel, "skip 2, growx");
    }

    @Override
    public void validateInput() throws FilterException {
        contentPanel.validateValue();
    }

    @Override
    public void requestFocusOnInput() {
        contentPanel.getComponent().requestFocus();
    }

    @Override
    public FilterFactory buildFilter(int snapshotId, List<NamedReference> objects) {
        return FilterFactory.createArrayFilter(snapshotId, objects, operatorBox.getSelectedValue(), contentPanel.getValue());
    }
}
