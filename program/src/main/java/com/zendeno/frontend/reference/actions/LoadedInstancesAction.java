/*
 * Selection action that builds a LoadedInstanceSelection from the session's base set id and the
 * first selected id. It applies that selection to the heap walker with the result page, which is a
 * LoadedInstancesPage when the panel has reference rows and a graph selection page otherwise.
 */
package com.zendeno.frontend.reference.actions;

import com.zendeno.core.command.heap.selection.LoadedInstanceSelection;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.views.heapwalker.pages.LoadedInstancesPage;
import com.zendeno.frontend.views.heapwalker.pages.SelectionPage;

import java.awt.event.ActionEvent;
import java.util.List;

public class LoadedInstancesAction extends SelectionAction
{
    public LoadedInstancesAction(AbstractReferencesPanel panel)
    {
        super(panel);
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        super.actionPerformed(actionEvent);
        // Needs at least one selected item; with none, next() throws NoSuchElementException. Any
        // further selected items are ignored.
        LoadedInstanceSelection selection = new LoadedInstanceSelection(getSession().getBaseSet().getObjectId(), getSelectedIds().iterator().next());

        getHeapWalker().applyObjectSetRequest(selection, getResultPage());
    }

    @Override
    protected SelectionPage createPage(List<ReferenceRow> list)
    {
        return new LoadedInstancesPage(list, getSession(), getReferencesPanel().getTableModel());
    }

    @Override
    protected String getTitle()
    {
        return "Loaded instances";
    }
}
