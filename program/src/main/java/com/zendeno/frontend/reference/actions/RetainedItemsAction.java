/*
 * Pair selection action that sends a DominatorSetRequest built from the base set id, the primary
 * ids and the secondary ids. It shows the result on a RetainedItemsPage, or on a graph selection
 * page when the panel has no reference rows.
 */
package com.zendeno.frontend.reference.actions;

import com.zendeno.core.command.request.heap.DominatorSetRequest;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.views.heapwalker.pages.RetainedItemsPage;
import com.zendeno.frontend.views.heapwalker.pages.SelectionPage;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

public class RetainedItemsAction extends PairSelectionAction
{
    public RetainedItemsAction(AbstractReferencesPanel panel)
    {
        super(panel);
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        Collection<Long> collection1 = getSelectedIds();
        Collection<Long> collection2 = getSecondaryIds();
        // Stops only when both sets are empty. For example, an empty primary set with one
        // secondary object still goes on, with an empty primary list. The return comes before
        // super.actionPerformed, so the panel is not activated either.
        if ((collection2 == null || collection2.size() == 0) && (collection1 == null || collection1.size() == 0))
        {
            return;
        }
        super.actionPerformed(actionEvent);

        DominatorSetRequest selection = new DominatorSetRequest(getSession().getBaseSet().getObjectId(), collection1, collection2);


        getHeapWalker().applyObjectSetRequest(selection, getResultPage());
    }

    @Override
    protected SelectionPage createPage(List<ReferenceRow> list)
    {
        return new RetainedItemsPage(list, getSession(), getReferencesPanel().getTableModel());
    }

    @Override
    protected String getTitle()
    {
        return "Retained items";
    }
}
