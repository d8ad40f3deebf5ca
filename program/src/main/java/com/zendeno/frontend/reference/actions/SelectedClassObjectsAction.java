/*
 * Turns the selected objects that are class objects into the class ids they represent. It applies
 * an IdSetRequest of type CLASS_ID with those ids and shows the result on a ClassObjectsPage, or
 * on a graph selection page when the panel has no reference rows.
 */
package com.zendeno.frontend.reference.actions;

import com.zendeno.core.command.request.heap.IdSetRequest;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.views.heapwalker.pages.ClassObjectsPage;
import com.zendeno.frontend.views.heapwalker.pages.SelectionPage;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectedClassObjectsAction extends SelectionAction
{
    public SelectedClassObjectsAction(AbstractReferencesPanel panel)
    {
        super(panel);
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        Collection<HeapObject> collection = getSelectedItems();
        // A null or empty selection returns before the panel is activated, so nothing is
        // requested.
        if (collection == null || collection.size() == 0)
        {
            return;
        }
        super.actionPerformed(actionEvent);

        // The analysis's object map, which each item's isClassObject check is given.
        LongMap longMap = getHeapWalker().getAnalysis().getObjectMap();

        List<Long> list = new ArrayList();
        for (HeapObject item : collection)
        {
            // Other objects are dropped. For example, three selected objects of which two are
            // class objects yield a list of two class ids; if none are class objects, the request
            // is still sent with an empty list.
            if (item.isClassObject(longMap))
            {
                list.add(Long.valueOf(item.getRepresentedClassId()));
            }
        }
        IdSetRequest selection = new IdSetRequest(0, list, IdSetRequest.IdType.CLASS_ID);

        getHeapWalker().applyObjectSetRequest(selection, getResultPage());
    }

    @Override
    protected SelectionPage createPage(List<ReferenceRow> list)
    {
        return new ClassObjectsPage(list, getSession(), getReferencesPanel().getTableModel());
    }

    @Override
    protected String getTitle()
    {
        return "Selected java.lang.Class Objects";
    }
}
