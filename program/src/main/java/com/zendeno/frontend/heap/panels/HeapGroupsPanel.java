/*
 * White panel with a label above a growing GroupTable for the heap walker's object groups.
 * showGroup loads a ClassEvent into the table, resets the table and, if an action is given, runs
 * it as a new data set. The other methods pass selection restore and selection queries on to the
 * table.
 */
package com.zendeno.frontend.heap.panels;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.heapwalker.HeapWalkerView;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel showing a group table.
 */
public class HeapGroupsPanel extends JPanel {
    private GroupTable groupTable;
    private HeapWalkerView owner;

    public HeapGroupsPanel(HeapWalkerView owner) {
        this.owner = owner;
        initTable();
        // initTable must run before initLayout, because the layout adds the table.
        initLayout();
        initListeners();
    }

    private void initTable() {
        groupTable = new GroupTable(owner);
    }

    private void initLayout() {
        setBackground(Color.WHITE);
        // There is one growing column; "wrap" puts the label and the table on separate rows, and
        // only the second row grows.
        setLayout(new MigLayout(
                SwingStyles.insets(SwingStyles.InsetSide.CENTER) + ", wrap",
                "[grow]",
                "[][grow]"
        ));
        add(new JLabel("Object groups:"));
        add(groupTable, "grow");
    }

    private void initListeners() {

    }

    public void showGroup(ClassEvent classEvent, ObjectSetAction action) {
        groupTable.showDataSet(classEvent);
        groupTable.reset();

        if (action != null) {
            // runAction also selects the first row, so the owner selects the first group's set.
            groupTable.runAction(action);
        }
    }

    public void refreshSelection() {
        groupTable.restoreSelection();
    }

    /** The set of the group selected in the table, null when none is. */
    public ObjectStats getSelectedSet() {
        return groupTable.getSelectedSet();
    }
}
