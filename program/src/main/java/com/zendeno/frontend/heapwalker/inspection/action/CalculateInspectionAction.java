/*
 * Turns the heap walker's current selection of object groups into a request and a selection step,
 * then submits both to the heap walker. The step is a ClassGroupCommand when the element type is
 * PACKAGE and at least one selected item is a class group, and an ObjectGroupCommand otherwise. In
 * class-id mode the request is an id-set request built from object ids of groups found in the
 * analysis object map. Otherwise it is a selected-objects query on the current set id. Class-id
 * mode is set from outside through setClassIdMode and is cleared after each submission, so it
 * lasts for one run only.
 */
package com.zendeno.frontend.heapwalker.inspection.action;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.command.request.heap.IdSetRequest;
import com.zendeno.core.session.heapdump.queries.SelectedObjectsQuery;
import com.zendeno.core.model.ClassGroups;
import com.zendeno.core.model.ObjectGroup;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.frontend.views.heapwalker.commands.ClassGroupCommand;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.views.heapwalker.commands.ObjectGroupCommand;
import com.zendeno.frontend.views.heapwalker.sets.HeapWalker;
import com.zendeno.frontend.heapwalker.actions.BaseHeapWalkerAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Creates a new object set from the selected object groups. */
public class CalculateInspectionAction extends BaseHeapWalkerAction {
    private HeapWalker heapWalker;
    /**
     * One-shot flag, armed by setClassIdMode and reset at the end of actionPerformed.
     */
    private boolean classIdMode;

    public CalculateInspectionAction(HeapWalker heapWalker) {
        super(heapWalker);
        this.heapWalker = heapWalker;
    }

    public void setClassIdMode(boolean classIdMode) {
        this.classIdMode = classIdMode;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ObjectGroup[] selectedClasses = heapWalker.getSelectedClasses();
        // Returning here skips super.actionPerformed, so the base action only runs when a
        // selection array exists.
        if (selectedClasses == null) return;

        super.actionPerformed(e);

        boolean itemsAreClassGroups = false;

        // Class groups are only looked for in package mode, and one match is enough: with three
        // groups selected where only the second is a class group, the loop stops there and all
        // three go to ClassGroupCommand.
        if (heapWalker.getElementType() == ElementType.PACKAGE) {
            for (ObjectGroup selectedClass : selectedClasses) {
                if (selectedClass instanceof ClassGroups.ClassGroup) {
                    itemsAreClassGroups = true;
                    break;
                }
            }
        }

        SelectionStep command;

        if (itemsAreClassGroups) {
            command = new ClassGroupCommand(selectedClasses, classIdMode, heapWalker.getContext().getView());
        } else {
            command = new ObjectGroupCommand(selectedClasses, classIdMode, heapWalker.getContext().getView());
        }

        DataSetRequest query;

        if (classIdMode) {
            LongMap idMap = heapWalker.getContext().getView().getAnalysis().getObjectMap();
            List<Long> list = new ArrayList<Long>();

            for (ObjectGroup selectedClass : selectedClasses) {
                // Groups not present in the object map add no ids, so the list can end up empty if
                // none match.
                if (selectedClass.isInSet(idMap)) {
                    list.addAll(selectedClass.getObjectIds());
                }
            }
            // The collected ids are sent tagged as class ids rather than object ids.
            query = new IdSetRequest(0, list, IdSetRequest.IdType.CLASS_ID);
        } else {
            query = new SelectedObjectsQuery(heapWalker.getSetId(), Arrays.asList(selectedClasses), false);
        }

        heapWalker.submit(query, command);

        // Cleared after submitting, so the next run uses a selected-objects query unless the mode
        // is armed again.
        classIdMode = false;
    }
}
