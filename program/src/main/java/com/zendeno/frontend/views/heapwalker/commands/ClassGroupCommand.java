package com.zendeno.frontend.views.heapwalker.commands;

import com.zendeno.core.model.ObjectGroup;
import com.zendeno.frontend.heapwalker.HeapWalkerView;

/**
 * The selection step of the rows chosen in the package view of the classes view when whole
 * packages ({@code ClassGroups.ClassGroup}) are among them: the objects of all classes of the
 * chosen packages and of the chosen classes.
 */
public class ClassGroupCommand extends ObjectGroupCommand {

    public ClassGroupCommand(ObjectGroup[] groups, boolean classIdMode, HeapWalkerView session) {
        super(groups, classIdMode, session);
    }

    @Override
    protected String getLabelText() {
        // The label follows the mode the step was made in: the classes of the packages in class id
        // mode, else packages and classes.
        return isClassIdMode() ? "Instances of the classes in the selected packages" : "Objects of the selected packages and classes";
    }

    @Override
    protected String getElementName() {
        // Its own element name keeps a saved step apart from plain group selections.
        return "selectedPackages";
    }
}
