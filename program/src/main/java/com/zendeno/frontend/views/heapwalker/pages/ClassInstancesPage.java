package com.zendeno.frontend.views.heapwalker.pages;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;

import java.util.List;

/**
 * The step of a selection of the instances of the classes that the chosen java.lang.Class objects stand for, with the references they were chosen by.
 */
public class ClassInstancesPage extends SelectionPage {

    public ClassInstancesPage(List<ReferenceRow> references, HeapWalkerView session, ReferenceTableModel tableModel) {
        // SelectionPage copies the rows; the table model is kept as the table they were chosen in.
        super(references, session, tableModel);
    }

    @Override
    protected String getLabelText() {
        return "Instances of the selected java.lang.Class objects";
    }

    @Override
    protected String getElementName() {
        // Its own element name keeps it apart from a selection of the classes themselves.
        return "classInstances";
    }
}
