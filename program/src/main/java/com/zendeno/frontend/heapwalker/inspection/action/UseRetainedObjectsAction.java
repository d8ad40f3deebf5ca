/*
 * Builds a retained-objects query for the selected object groups in the heap walker's current set.
 * It pairs the query with a RetainedObjectsCommand for the same groups and the context's view,
 * then hands both to the heap walker's submit.
 */
package com.zendeno.frontend.heapwalker.inspection.action;

import com.zendeno.core.agent.heap.query.RetainedObjectsQuery;
import com.zendeno.core.model.ObjectGroup;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.commands.RetainedObjectsCommand;
import com.zendeno.frontend.views.heapwalker.sets.HeapWalker;
import com.zendeno.frontend.heapwalker.actions.BaseHeapWalkerAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Action;

/** Creates a new object set with the objects retained by the selected object groups. */
public class UseRetainedObjectsAction extends BaseHeapWalkerAction {
    private HeapWalker heapWalker;

    public UseRetainedObjectsAction(HeapWalker heapWalker) {
        super(heapWalker);
        this.heapWalker = heapWalker;

        putValue(Action.NAME, "Use Retained Objects");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        HeapWalkerView view = heapWalker.getContext().getView();
        final ObjectGroup[] selectedClasses = heapWalker.getSelectedClasses();

        // The query gets the set id and a list view over the selection array, and the command
        // below gets the same array, so both describe the same groups.
        RetainedObjectsQuery query = new RetainedObjectsQuery(heapWalker.getSetId(), Arrays.asList(selectedClasses));
        RetainedObjectsCommand command = new RetainedObjectsCommand(selectedClasses, view);

        heapWalker.submit(query, command);
    }
}
