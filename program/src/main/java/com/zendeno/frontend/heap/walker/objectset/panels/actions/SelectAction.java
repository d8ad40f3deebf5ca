package com.zendeno.frontend.heap.walker.objectset.panels.actions;

import com.zendeno.frontend.heap.panels.GroupTable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the group selected in an inspection's group table as a new object set of the inspection's
 * target (the table names the action "Select &lt;target&gt;" and enables it for a group that has an
 * id).
 */
public class SelectAction extends AbstractAction {

    private final GroupTable table;

    public SelectAction(GroupTable table) {
        // The name here is only the initial one.
        super("Select");
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Acts on whichever group is selected in the table when the action fires.
        table.openSelectedGroup();
    }
}
