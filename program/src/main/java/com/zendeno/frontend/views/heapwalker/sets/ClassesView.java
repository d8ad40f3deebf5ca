package com.zendeno.frontend.views.heapwalker.sets;

import com.welneria.framework.gui.options.DefaultOptionModel;
import com.welneria.framework.gui.options.OptionModel;
import com.zendeno.core.command.request.heap.ClassFilterRequest;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.model.ClassStats;
import com.zendeno.core.model.GroupedClassStats;
import com.zendeno.core.model.ObjectGroup;
import com.zendeno.core.model.TableRow;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.heapwalker.inspection.action.UseRetainedObjectsAction;
import com.zendeno.frontend.heapwalker.inspection.action.UseSelectedClassesAction;
import com.zendeno.frontend.heapwalker.inspection.column.RetainedSizeColumn;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.heapwalker.commands.ObjectGroupCommand;
import com.zendeno.frontend.views.heapwalker.sets.objects.ObjectTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The classes view of an object set (the view of the "classes" action, the one a heap dump opens
 * in): the classes of the set's objects with their instance counts, shallow and retained sizes, as
 * the analysis answers the set's classes request ({@code HeapWalkerCache.loadClasses}; the retained
 * sizes once the set's retained and deep sizes are calculated). The instances of the selected
 * classes in the set become a new object set ("Use Selected"), shown in the references view unless
 * another view is chosen for it; the "Use ..." menu makes their java.lang.Class objects or the
 * objects they retain one.
 */
public class ClassesView extends HeapWalker {

    private ClassTable table;
    private ClassesResult shown;
    private UseRetainedObjectsAction useRetainedAction;

    public ClassesView(HeapWalkerHost host) {
        super(host, true);
    }

    @Override
    public String getTitle() {
        return "Classes";
    }

    @Override
    protected ObjectSetAction getDefaultAction() {
        // So the set made by "Use Selected" opens in the references view unless another view is
        // chosen.
        return getHeapWalker().getReferencesAction();
    }

    @Override
    protected JPanel createContentPanel() {
        table = new ClassTable();
        table.initialize();
        // updateState uses useRetainedAction, so the use menu must have been made before the first
        // selection change reaches this listener.
        table.getTable().getSelectionModel().addListSelectionListener(e -> updateState());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(table, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Once the set's retained and deep sizes are calculated (its size panel's "Calculate retained
     * and deep sizes"), its classes are asked for again with their retained sizes.
     */
    @Override
    public void updateSizePanel() {
        super.updateSizePanel();
        // The classes are asked for with retained sizes only once the walker view can use retained
        // objects; before that this is an ordinary size panel update.
        if (getWalkerView().canUseRetainedObjects()) {
            getWalkerView().getCurrentView().loadClasses(true);
        }
    }

    /**
     * The other sets of the selected classes: their java.lang.Class objects (the calculate action in
     * class id mode) and, once their retained sizes are calculated, the objects they retain.
     */
    @Override
    protected JPopupMenu createUseMenu() {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new UseSelectedClassesAction(this) {
            @Override
            public void actionPerformed(ActionEvent e) {
                super.actionPerformed(e);
                // Runs the calculate action right after the action's own work, with the same
                // event, so one menu click does both.
                getCalculateAction().actionPerformed(e);
            }
        });
        useRetainedAction = new UseRetainedObjectsAction(this);
        // Stays disabled until updateState sees selected rows and a result with calculated
        // retained sizes.
        useRetainedAction.setEnabled(false);
        menu.add(useRetainedAction);
        return menu;
    }

    /** Makes the instances of the selected classes in the current set a new object set. */
    @Override
    protected Action getApplyAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                List<ClassStats> selected = getSelectedStats();
                // With no selected row, nothing is submitted and no new set or history step is
                // made.
                if (!selected.isEmpty()) {
                    // The request and the step both read the table selection in the same event, so
                    // they describe the same classes.
                    submit(new ClassFilterRequest(getWalkerView().getCurrentSet().getObjectId(), selected, true),
                            new ObjectGroupCommand(getSelectedClasses(), false, getWalkerView()));
                }
            }
        };
    }

    @Override
    protected OptionModel createObjectsModel() {
        return new DefaultOptionModel();
    }

    @Override
    protected OptionModel createSizesModel() {
        return new DefaultOptionModel();
    }

    @Override
    public FilterProvider getFilterProvider() {
        return null;
    }

    /** The selected classes as object groups: by class id, with their class ids, counts and retained sizes. */
    @Override
    public ObjectGroup[] getSelectedClasses() {
        List<ObjectGroup> groups = new ArrayList<>();
        for (int row : table.getTable().getSelectedRows()) {
            groups.add((ClassRow) table.getTableModel().getRowValue(row));
        }
        // Never null: with no selected rows the result is an empty array.
        return groups.toArray(new ObjectGroup[0]);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.CLASS;
    }

    @Override
    public void updateState() {
        boolean selected = table.getTable().getSelectedRowCount() > 0;
        // shown is null before the first result and after a reset, and retained sizes then count
        // as not calculated.
        boolean retained = shown != null && shown.isRetainedCalculated();
        updateUseEnabled(selected);
        useRetainedAction.setEnabled(selected && retained);
    }

    private List<ClassStats> getSelectedStats() {
        List<ClassStats> selected = new ArrayList<>();
        for (ObjectGroup row : getSelectedClasses()) {
            // The cast holds because getSelectedClasses only collects ClassRow values.
            selected.add(((ClassRow) row).stats);
        }
        return selected;
    }

    /** The set's classes as the analysis answered for it; the first call for a set asks for them. */
    @Override
    public void refresh() {
        ClassesResult result = getWalkerView().getCurrentView().loadClasses(false);
        // Rows are rebuilt only when loadClasses returns a different result object than the one
        // shown. The same object leaves the table, its sorting and its selection untouched.
        if (result != shown) {
            shown = result;
            ArrayList<ClassRow> rows = new ArrayList<>();
            // A null result, not answered yet, gives an empty table. result is only dereferenced
            // inside the loop, which runs only when it is not null.
            for (ClassStats stats : result != null ? result.getStats() : new ArrayList<ClassStats>()) {
                rows.add(new ClassRow(stats, result.isRetainedCalculated()));
            }
            table.getTableModel().updateRows(rows);
            updateState();
        }
        super.refresh();
    }

    @Override
    public void onReset(boolean initial) {
        // Clearing shown makes the next refresh rebuild the rows even if loadClasses returns the
        // same object as before.
        shown = null;
        table.getTableModel().clearRows();
    }

    /**
     * The class name of a row: a grouped row's own, else that of its class in the analysis of the set's heap dump
     * (which a live session's main panel no longer holds once the profiled JVM has ended).
     */
    private String getClassName(ClassStats stats) {
        if (stats instanceof GroupedClassStats) {
            return ((GroupedClassStats) stats).getName();
        }
        // Uses the first class id only, which must exist in the data set of the current set.
        return getWalkerView().getCurrentSet().getDataSet().getClassById(stats.getClassIds().get(0)).getName();
    }

    /** A row of the table: the objects of a class (or of the classes of one name) as an object group. */
    private static class ClassRow extends ObjectGroup {
        private final ClassStats stats;

        ClassRow(ClassStats stats, boolean retainedCalculated) {
            // The group takes the first class id as its own and all class ids as its members, so
            // stats needs at least one class id. Every row gets the retained flag of the whole
            // result.
            super(stats.getClassIds().get(0), stats.getClassIds(), (int) stats.getInstanceCount(), stats.getRetainedSize(),
                    retainedCalculated);
            this.stats = stats;
        }
    }

    private class ClassTable extends TableHost<FrontendWindow, TableRow> {

        ClassTable() {
            super(getWalkerView().getHost());
            setTitle("Classes");
        }

        @Override
        protected SortableTableModel createModel() {
            SortableTableModel<TableRow> model = new SortableTableModel<TableRow>(this) {
                @Override
                protected void collectColumns(List<ColumnDefinition<TableRow>> columns) {
                    // The column order fixes the indices: 0 name, 1 instance count, 2 size, 3
                    // retained size. setSortColumn(2) below depends on it.
                    columns.add(new ColumnDefinition<TableRow>("Name") {
                        public Object getValue(TableRow row) {
                            return getClassName(((ClassRow) row).stats);
                        }
                    });
                    columns.add(new NumberColumn("Instance Count") {
                        public Object getValue(TableRow row) {
                            return ((ClassRow) row).stats.getInstanceCount();
                        }
                    });
                    columns.add(new NumberColumn("Size") {
                        public Object getValue(TableRow row) {
                            return ((ClassRow) row).stats.getShallowSize();
                        }
                    });
                    // Blank until the analysis has calculated the retained sizes of the set's classes; an object
                    // table gives the column the unit of its sizes.
                    columns.add(new RetainedSizeColumn(new ObjectTable()) {
                        @Override
                        public Object getValue(TableRow row) {
                            // The column gets the row itself, not a number, because it renders the
                            // group.
                            return ((ClassRow) row).isExact() ? row : null;
                        }
                    });
                }
            };
            // The biggest classes first.
            model.setSortColumn(2);
            return model;
        }

        @Override
        public boolean isMultiSelection() {
            // Several classes can be selected, so "Use Selected" and the use menu act on all of
            // them at once.
            return true;
        }
    }

    private abstract static class NumberColumn extends ColumnDefinition<TableRow> {
        NumberColumn(String name) {
            super(name);
        }

        @Override
        protected ColumnSortType valueType() {
            // Instance counts and sizes both sort as integers, not as text.
            return ColumnSortType.INTEGER_NUMBER;
        }
    }
}
