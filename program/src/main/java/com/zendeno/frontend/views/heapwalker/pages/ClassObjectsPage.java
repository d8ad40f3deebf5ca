package com.zendeno.frontend.views.heapwalker.pages;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;

import java.util.List;

/**
 * The step of a selection of the classes that the chosen java.lang.Class objects stand for, with the references they were chosen by.
 */
public class ClassObjectsPage extends SelectionPage {

    public ClassObjectsPage(List<ReferenceRow> references, HeapWalkerView session, ReferenceTableModel tableModel) {
        // SelectionPage copies the rows; the table model is kept as the table they were chosen in.
        super(references, session, tableModel);
    }

    @Override
    protected String getLabelText() {
        // The label is the only thing that sets this page apart from the instances page, along
        // with the element name.
        return "Classes of the selected java.lang.Class objects";
    }

    @Override
    protected String getElementName() {
        return "classObjects";
    }
}
