/*
 * Turns the picked heap objects into a request for all instances of their classes. After a null or
 * empty check, the base action activates the panel, a class reference is built for each
 * concrete-class item, and the request goes to the heap walker with a result step from
 * SelectionAction.
 */
package com.zendeno.frontend.reference.actions;

import com.zendeno.core.command.heap.selection.ClassInstanceSelection;
import com.zendeno.core.heap.ClassReference;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ArrayType;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.views.heapwalker.pages.ClassInstancesPage;
import com.zendeno.frontend.views.heapwalker.pages.SelectionPage;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Selects all instances of the picked classes.
 */
public class ClassInstancesAction extends SelectionAction
{
    public ClassInstancesAction(AbstractReferencesPanel panel)
    {
        super(panel);
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        Collection<HeapObject> collection = getSelectedItems();
        // Returning before super.actionPerformed means an empty pick neither activates the panel
        // nor adds a step.
        if (collection == null || collection.size() == 0)
        {
            return;
        }
        super.actionPerformed(actionEvent);

        List<ClassReference> list = new ArrayList();
        for (HeapObject item : collection)
        {
            // Only concrete classes are collected; items of any other kind are left out without
            // notice.
            if (item.getKind() == ArrayType.CONCRETE_CLASS)
            {
                list.add(new ClassReference(item.getClassInfo().getName(),
                        Long.valueOf(item.getClassInfo().getId())));
            }
        }
        // The selection is built with zero as its first argument, not the session's snapshot id.
        ClassInstanceSelection selection = new ClassInstanceSelection(0, list, false);

        // getResultPage calls createPage below when the panel has table references, and falls back
        // to a graph selection page when it has none.
        getHeapWalker().applyObjectSetRequest(selection, getResultPage());
    }

    @Override
    protected SelectionPage createPage(List<ReferenceRow> list)
    {
        return new ClassInstancesPage(list, getSession(), getReferencesPanel().getTableModel());
    }

    @Override
    protected String getTitle()
    {
        return "Instances of Selected java.lang.Class Objects";
    }
}
