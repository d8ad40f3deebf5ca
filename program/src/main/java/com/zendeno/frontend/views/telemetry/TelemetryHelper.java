package com.zendeno.frontend.views.telemetry;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.telemetry.view.TelemetryRow;
import com.zendeno.frontend.telemetry.view.TelemetryView;
import com.zendeno.frontend.ui.view.timeline.TimelineListModel;
import com.zendeno.frontend.views.TelemetryFrame;

/**
 * What the telemetry overview (the timeline of all telemetries) shares with its group: the rows
 * built when it is first shown, the row selection by telemetry name, and the group's actions
 * (configure the custom telemetries, add one) in its tool bar and context menu.
 */
public final class TelemetryHelper {

    private TelemetryHelper() {
    }

    /** Builds the rows of the visible telemetries, all expanded. */
    public static void initView(TelemetryView view) {
        // True expands every row.
        view.rebuild(true);
    }

    /** The index of the selected row, -1 for none. */
    public static int getSelectedIndex(TelemetryView view) {
        TimelineListModel rows = view.getListModel();
        // Returns the first selected row if several are selected.
        for (int i = 0; i < rows.getSize(); i++) {
            if (view.toRow(rows.getElementAt(i)).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the row of the telemetry with the name; false if no row shows it. */
    public static boolean selectColumn(String columnId, TelemetryView view) {
        TimelineListModel rows = view.getListModel();
        boolean found = false;
        for (int i = 0; i < rows.getSize(); i++) {
            TelemetryRow row = view.toRow(rows.getElementAt(i));
            // Only the first row with the name is selected even if names repeat; every other row
            // is deselected.
            boolean match = !found && row.getItem().getName().equals(columnId);
            row.setSelected(match);
            found |= match;
        }
        // Refreshes the model so the list shows the changed selection.
        rows.refresh();
        return found;
    }

    public static void addToolBarActions(MenuBuilder toolBar, TelemetryFrame frame) {
        // Other frames add nothing.
        if (frame instanceof com.zendeno.frontend.views.TelemetryView) {
            com.zendeno.frontend.views.TelemetryView group = (com.zendeno.frontend.views.TelemetryView) frame;
            toolBar.add(group.getLeftPanel(), MenuBuilder.POSITION_MIDDLE);
            // The right panel goes in as a drop-down, the left one as a plain entry.
            toolBar.addDropDown(group.getRightPanel(), MenuBuilder.POSITION_MIDDLE);
        }
    }

    public static void addMenuActions(MenuBuilder menu, TelemetryFrame frame) {
        if (frame instanceof com.zendeno.frontend.views.TelemetryView) {
            com.zendeno.frontend.views.TelemetryView group = (com.zendeno.frontend.views.TelemetryView) frame;
            // Both panels go into the same middle section.
            menu.add(group.getLeftPanel(), MenuBuilder.SECTION_MIDDLE);
            menu.add(group.getRightPanel(), MenuBuilder.SECTION_MIDDLE);
        }
    }
}
