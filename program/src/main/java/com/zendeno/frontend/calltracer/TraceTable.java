package com.zendeno.frontend.calltracer;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.treetable.TreeRowUtil;
import com.welneria.framework.gui.treetable.TreeTable;
import com.welneria.framework.gui.treetable.TreeTableModel;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.zendeno.config.views.CallTracerConfig;
import com.zendeno.config.views.options.TimeDisplay;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.MethodFormat;
import com.zendeno.frontend.views.cpu.calltracer.rows.CallRow;
import com.zendeno.frontend.views.cpu.calltracer.rows.FilterRow;
import com.zendeno.frontend.views.cpu.calltracer.rows.MethodRow;
import com.zendeno.frontend.views.cpu.calltracer.rows.NameRow;
import com.zendeno.frontend.views.cpu.calltracer.rows.TraceRow;
import com.zendeno.session.SessionConfig;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The table of the call tracer: thread rows, below them package rows, class rows and the traces,
 * with the number of traces, the time of the first one (relative to the first shown trace) and
 * the time the row spans. Its actions expand and collapse the tree, group it to one level and
 * step from trace to trace.
 */
public class TraceTable extends TreeTable {
    /**
     * The renderer finds the name and time columns through the FilterRow column constants, so this
     * order has to agree with them.
     */
    private static final String[] COLUMN_NAMES = {"Element", "Traces", "Time (\u00b5s)", "Duration (\u00b5s)"};

    private final CallTracerView view;
    private final TraceModel model;
    private int displayedTraceCount;

    private final BaseAction expandAllAction;
    private final BaseAction collapseAllAction;
    private final BaseAction groupByThreadAction;
    private final BaseAction groupByPackageAction;
    private final BaseAction groupByClassAction;
    private final BaseAction previousTraceAction;
    private final BaseAction nextTraceAction;

    public TraceTable(CallTracerView view) {
        this.view = view;
        model = new TraceModel();
        setModel(model);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setDefaultRenderer(Object.class, new TraceCellRenderer());

        // Every depth is below Integer.MAX_VALUE, so every row is expanded.
        expandAllAction = new LevelAction("Expand All", "expand_all_16.png", "Expand all rows", Integer.MAX_VALUE);
        collapseAllAction = new LevelAction("Collapse All", "collapse_all_16.png", "Collapse all rows", 0);
        // Level 0 collapses all rows, so grouping by thread and collapsing all do the same thing.
        groupByThreadAction = new LevelAction("Group by Thread", "thread_16.png", "Show the thread rows", 0);
        // Level 1 expands only the thread rows, showing their packages; level 2 also expands the
        // packages, showing their classes.
        groupByPackageAction = new LevelAction("Group by Package", "package_16.png", "Show the package rows of each thread", 1);
        groupByClassAction = new LevelAction("Group by Class", "class_16.png", "Show the class rows of each package", 2);
        previousTraceAction = new StepAction("Previous Trace", "arrow_up_16.png", "Select the previous trace", false);
        nextTraceAction = new StepAction("Next Trace", "arrow_down_16.png", "Select the next trace", true);

        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // While the selection is still being dragged, events are skipped, so the caller
                // list is refreshed once the selection settles.
                if (!e.getValueIsAdjusting())
                    TraceTable.this.view.refreshCallerList();
            }
        });
        // The model starts empty, so this disables every action until data arrives.
        updateState();
    }

    public BaseAction getExpandAllAction() {
        return expandAllAction;
    }

    public BaseAction getCollapseAllAction() {
        return collapseAllAction;
    }

    public BaseAction getGroupByThreadAction() {
        return groupByThreadAction;
    }

    public BaseAction getGroupByPackageAction() {
        return groupByPackageAction;
    }

    public BaseAction getGroupByClassAction() {
        return groupByClassAction;
    }

    public BaseAction getPreviousTraceAction() {
        return previousTraceAction;
    }

    public BaseAction getNextTraceAction() {
        return nextTraceAction;
    }

    /** The number of traces the table holds (those that passed the hidden filters). */
    public int getDisplayedTraceCount() {
        return displayedTraceCount;
    }

    /** Shows the rows of the data and selects its selected row again, expanding down to it. */
    public void setTraceData(TraceData data) {
        displayedTraceCount = data.getTraceCount();
        // The rows are replaced before the selection is restored, because selectRow looks up
        // indexes among the new rows.
        model.setOriginalRows(data.getRows());
        Row selected = data.getSelectedRow();
        if (selected != null)
            selectRow(selected);
        updateState();
    }

    public void clear() {
        displayedTraceCount = 0;
        model.setOriginalRows(Collections.emptyList());
        updateState();
    }

    /** The session's tracer settings changed: the cells are drawn again. */
    public void settingsChanged() {
        repaint();
    }

    /** Enables the actions that need rows. */
    public void updateState() {
        // Only the root's children, the thread rows, are counted.
        boolean hasRows = model.getRoot().getChildrenCount() > 0;
        for (BaseAction action : new BaseAction[] {expandAllAction, collapseAllAction, groupByThreadAction,
                groupByPackageAction, groupByClassAction, previousTraceAction, nextTraceAction})
            action.setEnabled(hasRows);
    }

    /** The first trace row after the given row in tree order, collapsed rows included; null if none. */
    public Row nextTraceRow(Row row) {
        Row next = TreeRowUtil.next(row);
        while (next != null && !(next instanceof TraceRow))
            next = TreeRowUtil.next(next);
        return next;
    }

    private Row previousTraceRow(Row row) {
        // The search starts from the root every time, so its cost grows with the rows above. It
        // returns null when row is the first trace.
        Row previous = null;
        for (Row r = nextTraceRow(model.getRoot()); r != null && r != row; r = nextTraceRow(r))
            previous = r;
        return previous;
    }

    private void selectRow(Row row) {
        List<Row> path = new ArrayList<Row>();
        // Parents are collected top down, because an inner row has a table index only once its
        // parent is expanded.
        for (Expandable parent = row.getParent(); parent instanceof Row; parent = ((Row) parent).getParent())
            path.add(0, (Row) parent);
        for (Row parent : path) {
            int index = getRowIndex(parent);
            // A parent without an index is not shown and is skipped.
            if (index >= 0)
                expandRow(index, true);
        }
        int index = getRowIndex(row);
        // A row that cannot be found leaves the selection as it was.
        if (index >= 0) {
            getSelectionModel().setSelectionInterval(index, index);
            scrollRectToVisible(getCellRect(index, 0, true));
        }
    }

    /** Expands the rows above the level and collapses those at and below it. */
    private void expandToLevel(int level) {
        expandToLevel(model.getRoot(), 0, level);
        // The expanded flags were set on the rows directly, so the table is told once, at the end,
        // to rebuild its visible rows.
        model.fireTableDataChanged();
    }

    private void expandToLevel(Expandable parent, int depth, int level) {
        for (int i = 0; i < parent.getChildrenCount(); i++) {
            Object child = parent.getChildAt(i);
            if (child instanceof Expandable) {
                ((Expandable) child).setExpanded(depth < level);
                // The walk goes into collapsed rows as well, so their whole subtrees get flags
                // that match the level.
                expandToLevel((Expandable) child, depth + 1, level);
            }
        }
    }

    /** The tracer's display settings of the session, null without a session. */
    CallTracerConfig getConfig() {
        SessionConfig sessionConfig = view.getSessionConfig();
        return sessionConfig == null ? null : sessionConfig.getCallTracerConfig();
    }

    private class LevelAction extends BaseAction {
        private final int level;

        LevelAction(String name, String icon, String description, int level) {
            super(name, FrontendUi.loadImage(icon));
            this.level = level;
            putValue(SHORT_DESCRIPTION, description);
        }

        public void actionPerformed(ActionEvent e) {
            expandToLevel(level);
        }
    }

    private class StepAction extends BaseAction {
        private final boolean forward;

        StepAction(String name, String icon, String description, boolean forward) {
            super(name, FrontendUi.loadImage(icon));
            this.forward = forward;
            putValue(SHORT_DESCRIPTION, description);
        }

        public void actionPerformed(ActionEvent e) {
            int selected = getSelectedRow();
            // With no selection, forward starts at the first trace and backward does nothing.
            Row current = selected > -1 ? getRowAt(selected) : null;
            Row target;
            if (forward)
                target = nextTraceRow(current == null ? model.getRoot() : current);
            else
                target = current == null ? null : previousTraceRow(current);
            if (target != null)
                selectRow(target);
        }
    }

    private static class TraceModel extends TreeTableModel {
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }
    }

    private class TraceCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Null is passed so the base renderer sets no text of its own; the text is set below.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            label.setHorizontalAlignment(column == FilterRow.COLUMN_NAME ? SwingConstants.LEADING : SwingConstants.TRAILING);
            if (value instanceof TraceRow)
                label.setText(getTraceText((TraceRow) value));
            else if (value instanceof MethodRow || value instanceof NameRow || value instanceof CallRow)
                label.setText(value.toString());
            else if (value instanceof Long && column == FilterRow.COLUMN_TIME)
                label.setText(String.valueOf(((Long) value).longValue() - getBaseTime(table, row)));
            else
                label.setText(value == null ? "" : String.valueOf(value));
            return label;
        }

        /**
         * Times count from the first shown trace; with the relative time display, a trace's time
         * counts from the trace before it in its class row.
         */
        private long getBaseTime(JTable table, int row) {
            CallTracerConfig config = getConfig();
            Row tableRow = ((TreeTable) table).getRowAt(row);
            // Relative times apply only to trace rows that have a parent; all other rows count
            // from the first shown trace.
            if (config != null && config.getTimeDisplay() == TimeDisplay.RELATIVE && tableRow instanceof TraceRow
                    && tableRow.getParent() != null) {
                Expandable parent = tableRow.getParent();
                int index = parent.getChildIndex(tableRow);
                // The row before a trace in its parent must also be a trace row, or the cast
                // fails. The first trace in a parent falls back to the first shown trace.
                if (index > 0)
                    return ((TraceRow) parent.getChildAt(index - 1)).getTime();
            }
            return view.getFirstTraceTime();
        }

        private String getTraceText(TraceRow trace) {
            MainPanel mainPanel = view.getFrontendWindow().getMainPanel();
            CallTracerConfig config = getConfig();
            // A method id with no known method is shown as a placeholder rather than failing.
            MethodInfo methodInfo = mainPanel.getMethodInfos().get(trace.getMethodId());
            // One arrow marks an exit and the other an entry.
            StringBuilder sb = new StringBuilder(trace.isExit() ? "\u2190 " : "\u2192 ");
            if (methodInfo == null)
                sb.append("<unknown method>");
            else
                MethodFormat.appendMethod(sb, methodInfo.getClassDescriptor(), methodInfo, 0, ElementType.METHOD,
                        config == null || config.isShowClassNames(), config == null || config.isShowSignature(), mainPanel);
            return sb.toString();
        }
    }
}
