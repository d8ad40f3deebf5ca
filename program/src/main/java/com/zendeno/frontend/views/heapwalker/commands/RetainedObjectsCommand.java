package com.zendeno.frontend.views.heapwalker.commands;

import com.zendeno.core.model.ObjectGroup;
import com.zendeno.frontend.heapwalker.HeapWalkerView;

/**
 * The selection step of the objects that the objects of the chosen groups retain: those that
 * would be freed together with them.
 */
public class RetainedObjectsCommand extends ObjectGroupCommand {

    public RetainedObjectsCommand(ObjectGroup[] groups, HeapWalkerView session) {
        // Always passes false, so the summary and attributes count groups and objects, never
        // classes.
        super(groups, false, session);
    }

    @Override
    protected String getLabelText() {
        return "Objects retained by the selected groups";
    }

    @Override
    protected String getElementName() {
        return "retainedObjects";
    }
}
