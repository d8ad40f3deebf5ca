package com.zendeno.frontend.views.heapwalker.pages;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;

import java.util.List;

/**
 * The step of a selection of the instances of all classes that the chosen class loader loaded, with the references they were chosen by.
 */
public class LoadedInstancesPage extends SelectionPage {

    public LoadedInstancesPage(List<ReferenceRow> references, HeapWalkerView session, ReferenceTableModel tableModel) {
        // SelectionPage copies the rows; the table model is kept as the table they were chosen in.
        super(references, session, tableModel);
    }

    @Override
    protected String getLabelText() {
        // The chosen class loader is known only through the references listed with the step.
        return "Instances loaded by the selected class loader";
    }

    @Override
    protected String getElementName() {
        return "loadedInstances";
    }
}
