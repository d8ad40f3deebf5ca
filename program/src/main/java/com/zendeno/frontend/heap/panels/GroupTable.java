/*
 * Table of the groups of a ClassEvent inside the heap walker. Selecting a row makes the owner
 * select that group's object set. A double-click or Enter opens the selected group as a new object
 * set through an IdSetRequest. showDataSet fills the rows and records the target name, and that
 * name decides whether the select action is offered and whether a group can be opened. runAction
 * runs an action as a new data set while the cache marks all tasks pending, then selects the first
 * row.
 */
package com.zendeno.frontend.heap.panels;

import com.welneria.framework.util.StringUtil;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.command.request.heap.IdSetRequest;
import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.heap.walker.objectset.panels.actions.SelectAction;
import com.zendeno.frontend.heapwalker.HeapWalkerCache;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heap.walker.callbacks.SetRequestCallback;
import com.zendeno.frontend.table.ContextMenuBuilder;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.session.settings.ViewSettings;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GroupTable extends TableHost {
    private HeapWalkerView owner;
    /**
     * Created in createActions; showDataSet renames it to "Select " plus the target name.
     */
    private SelectAction selectedAction;
    /**
     * Mirrors targetName != null as of the last showDataSet; the context menu reads it.
     */
    private boolean hasTarget;
    private String targetName;

    public GroupTable(HeapWalkerView owner) {
        super(owner.getHost());
        this.owner = owner;

        setTitle("Inspection Groups");
    }

    public SelectAction getSelectedAction() {
        return selectedAction;
    }

    protected void createActions() {
        super.createActions();
        selectedAction = new SelectAction(this);
    }

    protected void configureTable() {
        super.configureTable();

        getTable().setName("groupTable");
    }

    public ViewSettings getViewSettings() {
        // This table has no view settings of its own.
        return null;
    }

    protected String getDefaultName() {
        return "Groups";
    }

    protected void onSetChanged() {

    }

    protected GroupTableModel newModel() {
        return new GroupTableModel(this);
    }

    protected SortableTableModel createModel() {
        return newModel();
    }

    protected void registerHandlers() {
        super.registerHandlers();

        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The listener only checks the event index; selectGroupFromRow rereads the
                // selected row and ignores -1, which covers a cleared selection.
                if (e.getFirstIndex() > -1) {
                    selectGroupFromRow();
                }
            }
        });

        getTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    openSelectedGroup();
                }
            }
        });

        getTable().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    openSelectedGroup();
                    // Consumed so that the table's own Enter handling does not also act on the
                    // key.
                    e.consume();
                }
            }
        });
    }

    private void selectGroupFromRow() {
        int row = getTable().getSelectedRow();
        if (row > -1) {
            ClassEvent.Group group = (ClassEvent.Group)((GroupTableModel)getModel()).getRowValue(row);
            owner.selectSet(group.getStats());
        }
    }

    public void showDataSet(ClassEvent classEvent) {
        GroupTableModel model = (GroupTableModel)getModel();
        // Rows and column texts go in before applyChanges; the filter bar is applied last, after
        // the target state has been updated.
        model.setRows(classEvent.getGroups());
        model.setTexts(classEvent.getTitle(), classEvent.getDetail(), classEvent.isExpanded());
        applyChanges();
        getTable().scrollRectToVisible(SwingStyles.UNSET_BOUNDS);

        targetName = classEvent.getTargetName();
        if (targetName != null) {
            // The label is only changed when there is a target; otherwise it keeps its old text,
            // but hasTarget becomes false so the menu hides it.
            selectedAction.putValue(Action.NAME, "Select " + StringUtil.format(targetName));
        }
        hasTarget = targetName != null;

        getFilterBar().apply();
    }

    public void runAction(ObjectSetAction action) {
        HeapWalkerCache cache = owner.getCurrentView();

        // The flag stays set for the whole action run, and the finally block clears it even if the
        // action throws.
        cache.setAllTasksPending(true);
        try {
            // NEW_DATA_SET makes ObjectSetAction pass newDataSet=true to showView.
            action.actionPerformed(new ActionEvent(this, 0, ObjectSetAction.NEW_DATA_SET));
            // Selecting row 0 fires the selection listener, so the owner selects the first group's
            // set.
            getTable().getSelectionModel().setSelectionInterval(0, 0);
        }
        finally {
            cache.setAllTasksPending(false);
        }
    }

    public void restoreSelection() {
        int row = findSelectedRow();
        if (row > -1) {
            getTable().getSelectionModel().setSelectionInterval(row, row);
        }
    }

    private int findSelectedRow() {
        ObjectStats currentSet = owner.getCurrentSet();
        for (int i = 0, rows = ((GroupTableModel)getModel()).getRowCount(); i < rows; ++i) {
            ClassEvent.Group group = ((GroupTableModel)getModel()).toGroup(((GroupTableModel) getModel()).getRowObject(i));
            // Identity comparison: a row matches only when it holds the very ObjectStats instance
            // that is current.
            if (group.getStats() == currentSet) {
                return i;
            }
        }

        return -1;
    }

    protected void setLoading(boolean loading) {
        super.setLoading(loading);

        ClassEvent.Group group = getSelectedGroup();
        // The select action is enabled only when not loading, a row is selected, and the group id
        // is not -1.
        selectedAction.setEnabled(!loading && group != null && group.getId() != -1);
    }

    protected ContextMenuBuilder createContextMenu() {
        return new GroupTableAdapter(this);
    }

    protected boolean supportsContextMenu() {
        return true;
    }

    public boolean hasSelectedAction() {
        return hasTarget;
    }

    public void openSelectedGroup() {
        // Without a target name from the last data set, nothing can be opened.
        if (targetName == null)
            return;
        ClassEvent.Group group = getSelectedGroup();
        if (group == null)
            return;
        long targetId = group.getId();

        // Asks for the objects in the current set that match the selected group's single item id.
        IdSetRequest query = new IdSetRequest(owner.getCurrentSet().getId(), Collections.singleton(targetId), IdSetRequest.IdType.ITEM_ID);
        owner.applyObjectSetRequest(query, new SetRequestCallback(owner, targetName));
    }

    /** The set of the group selected in the table, null when no row is selected. */
    public ObjectStats getSelectedSet() {
        ClassEvent.Group group = getSelectedGroup();
        return group != null ? group.getStats() : null;
    }

    private ClassEvent.Group getSelectedGroup() {
        int row = getTable().getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected; that case yields null.
        if (row >= 0) {
            return ((GroupTableModel)getModel()).getGroupAt(row);
        }
        return null;
    }
}
