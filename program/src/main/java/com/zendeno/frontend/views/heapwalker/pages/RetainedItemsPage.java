package com.zendeno.frontend.views.heapwalker.pages;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;

import java.util.List;

/**
 * The step of a selection of the objects that the chosen objects retain, with the references they were chosen by.
 */
public class RetainedItemsPage extends SelectionPage {

    public RetainedItemsPage(List<ReferenceRow> references, HeapWalkerView session, ReferenceTableModel tableModel) {
        // SelectionPage copies the rows; the table model is kept as the table they were chosen in.
        super(references, session, tableModel);
    }

    @Override
    protected String getLabelText() {
        // The label speaks of objects, while the rows are the references they were chosen by.
        return "Objects retained by the selected objects";
    }

    @Override
    protected String getElementName() {
        return "retainedObjects";
    }
}
