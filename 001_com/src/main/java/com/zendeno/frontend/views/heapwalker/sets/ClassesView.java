package com.zendeno.frontend.views.heapwalker.sets;

import com.welneria.framework.gui.options.DefaultOptionModel;
import com.welneria.framework.gui.options.OptionModel;
import com.zendeno.core.command.request.heap.ClassFilterRequest;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.model.ClassStats;
import com.zendeno.core.model.GroupedClassStats;
import com.zendeno.core.model.ObjectGroup;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.heapwalker.commands.ObjectGroupCommand;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

/**
 * The classes view of an object set (the view of the "classes" action, the one a heap dump opens
 * in): the classes of the set's objects with their instance counts and shallow sizes, as the
 * analysis answers the set's classes request ({@code HeapWalkerCache.loadClasses}). The instances
 * of the selected classes in the set become a new object set ("Use Selected"), shown in the
 * references view unless another view is chosen for it.
 */
public class ClassesView extends HeapWalker {

    private ClassTable table;
    private ClassesResult shown;

    public ClassesView(HeapWalkerHost host) {
        super(host, true);
    }

    @Override
    public String getTitle() {
        return "Classes";
    }

    @Override
    protected ObjectSetAction getDefaultAction() {
        return getHeapWalker().getReferencesAction();
    }

    @Override
    protected JPanel createContentPanel() {
        table = new ClassTable();
        table.initialize();
        table.getTable().getSelectionModel().addListSelectionListener(e -> updateState());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(table, BorderLayout.CENTER);
        return panel;
    }

    /** Makes the instances of the selected classes in the current set a new object set. */
    @Override
    protected Action getApplyAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                List<ClassStats> selected = getSelectedStats();
                if (!selected.isEmpty()) {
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
        for (ClassStats stats : getSelectedStats()) {
            groups.add(new ObjectGroup(stats.getClassIds().get(0), stats.getClassIds(), (int) stats.getInstanceCount(),
                    stats.getRetainedSize(), shown != null && shown.isRetainedCalculated()));
        }
        return groups.toArray(new ObjectGroup[0]);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.CLASS;
    }

    @Override
    public void updateState() {
        updateUseEnabled(!getSelectedStats().isEmpty());
    }

    private List<ClassStats> getSelectedStats() {
        List<ClassStats> selected = new ArrayList<>();
        for (int row : table.getTable().getSelectedRows()) {
            selected.add((ClassStats) table.getTableModel().getRowValue(row));
        }
        return selected;
    }

    /** The set's classes as the analysis answered for it; the first call for a set asks for them. */
    @Override
    public void refresh() {
        ClassesResult result = getWalkerView().getCurrentView().loadClasses(false);
        if (result != shown) {
            shown = result;
            table.getTableModel().updateRows(result != null ? new ArrayList<>(result.getStats()) : new ArrayList<>());
            updateState();
        }
        super.refresh();
    }

    @Override
    public void onReset(boolean initial) {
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
        return getWalkerView().getCurrentSet().getDataSet().getClassById(stats.getClassIds().get(0)).getName();
    }

    private class ClassTable extends TableHost<FrontendWindow, ClassStats> {

        ClassTable() {
            super(getWalkerView().getHost());
            setTitle("Classes");
        }

        @Override
        protected SortableTableModel createModel() {
            SortableTableModel<ClassStats> model = new SortableTableModel<ClassStats>(this) {
                @Override
                protected void collectColumns(List<ColumnDefinition<ClassStats>> columns) {
                    columns.add(new ColumnDefinition<ClassStats>("Name") {
                        public Object getValue(ClassStats stats) {
                            return getClassName(stats);
                        }
                    });
                    columns.add(new NumberColumn("Instance Count") {
                        public Object getValue(ClassStats stats) {
                            return stats.getInstanceCount();
                        }
                    });
                    columns.add(new NumberColumn("Size") {
                        public Object getValue(ClassStats stats) {
                            return stats.getShallowSize();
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
            return true;
        }
    }

    private abstract static class NumberColumn extends ColumnDefinition<ClassStats> {
        NumberColumn(String name) {
            super(name);
        }

        @Override
        protected ColumnSortType valueType() {
            return ColumnSortType.INTEGER_NUMBER;
        }
    }
}
