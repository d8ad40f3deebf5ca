/*
 * Filter editor that selects objects whose boolean value is true or false. The value is chosen
 * from a combo box of two labelled constants. There is nothing to validate, because every choice
 * in the box is a valid value.
 */
package com.zendeno.frontend.references.filter;

import com.welneria.framework.gui.TypedComboBox;
import com.zendeno.core.model.NamedReference;
import com.zendeno.core.session.filters.heap.FilterFactory;
import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.FilterException;

import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class BooleanFilterPanel extends FilterPanel {
    /**
     * Pairs the text shown in the combo box with the Boolean value that is passed to the filter.
     */
    private enum BooleanValue {
        TRUE("True", Boolean.TRUE),
        FALSE("False", Boolean.FALSE);

        private String label;
        private Boolean value;

        BooleanValue(String label, Boolean value) {
            this.label = label;
            this.value = value;
        }

        public Boolean getValue() {
            return value;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private TypedComboBox<BooleanValue> valueBox;

    public BooleanFilterPanel(FilterOwner owner) {
        // It can initialize inside the parent constructor, because initComponents reads no field
        // that this constructor assigns.
        super(owner, true);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        valueBox = new TypedComboBox<BooleanValue>(BooleanValue.values());
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setLayout(new MigLayout("insets 0", "[][]"));
        add(new JLabel("Boolean value is "));
        add(valueBox);
    }

    @Override
    public void validateInput() throws FilterException {
        // nothing to validate
    }

    @Override
    public void requestFocusOnInput() {
        valueBox.requestFocus();
    }

    @Override
    public FilterFactory buildFilter(int snapshotId, List<NamedReference> objects) {
        // The enum's Boolean value, not its label, goes into the filter.
        return FilterFactory.createBooleanFilter(snapshotId, objects, valueBox.getSelectedValue().getValue());
    }
}
