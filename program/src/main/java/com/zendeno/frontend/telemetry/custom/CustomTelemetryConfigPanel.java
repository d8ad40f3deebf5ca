package com.zendeno.frontend.telemetry.custom;

import com.welneria.framework.gui.DialogOption;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.telemetry.custom.NameCollector;
import com.zendeno.session.telemetry.CustomTelemetry;
import com.zendeno.session.telemetry.MBeanTelemetryLine;
import com.zendeno.session.telemetry.TelemetryLine;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * The custom telemetries of the session as the configure dialog edits them: on the left the
 * telemetries (added from a numeric MBean attribute, edited in the telemetry dialog, removed,
 * moved), on the right the lines of the selected one (MBean attributes added, edited, removed).
 * It works on copies of the session's telemetries ({@link #refreshFromSettings}), which the dialog
 * writes back on OK ({@link #getTelemetries}).
 */
public class CustomTelemetryConfigPanel extends JPanel {
    private final FrontendWindow window;
    private final ViewContext view;
    /**
     * This list holds the order that counts; the list model is rebuilt from it by
     * reloadTelemetries after every change.
     */
    private final List<CustomTelemetry> telemetries = new ArrayList<CustomTelemetry>();
    private final DefaultListModel<CustomTelemetry> telemetryModel = new DefaultListModel<CustomTelemetry>();
    private final JList<CustomTelemetry> telemetryList = new JList<CustomTelemetry>(telemetryModel);
    private final LineTableModel lineModel = new LineTableModel();
    private final JTable lineTable = new JTable(lineModel);
    private final JButton addButton = new JButton("Add");
    private final JButton editButton = new JButton("Edit");
    private final JButton removeButton = new JButton("Remove");
    private final JButton upButton = new JButton("Move Up");
    private final JButton downButton = new JButton("Move Down");
    private final JButton addLineButton = new JButton("Add Line");
    private final JButton editLineButton = new JButton("Edit Line");
    private final JButton removeLineButton = new JButton("Remove Line");
    private boolean modified;

    public CustomTelemetryConfigPanel(FrontendWindow window, ViewContext view) {
        super(new MigLayout("insets 0", "[grow, fill][]unrel[grow, fill][]", "[][grow, fill]"));
        this.window = window;
        this.view = view;
        telemetryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lineTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The table has one column, so no header is shown.
        lineTable.setTableHeader(null);
        lineTable.getColumnModel().getColumn(0).setCellRenderer(new LineNameRenderer());

        add(new JLabel("Telemetries:"), "span 2");
        add(new JLabel("Lines of the selected telemetry:"), "span 2, wrap");
        add(new JScrollPane(telemetryList));
        JPanel buttons = new JPanel(new MigLayout("insets 0, wrap", "[fill]"));
        buttons.add(addButton);
        buttons.add(editButton);
        buttons.add(removeButton);
        buttons.add(upButton, "gaptop para");
        buttons.add(downButton);
        add(buttons, "aligny top");
        add(new JScrollPane(lineTable));
        JPanel lineButtons = new JPanel(new MigLayout("insets 0, wrap", "[fill]"));
        lineButtons.add(addLineButton);
        lineButtons.add(editLineButton);
        lineButtons.add(removeLineButton);
        add(lineButtons, "aligny top");

        telemetryList.addListSelectionListener(e -> {
            // Only the final selection reloads the line table, not every step while it is still
            // adjusting.
            if (!e.getValueIsAdjusting()) {
                lineModel.setTelemetry(telemetryList.getSelectedValue());
                updateButtons();
            }
        });
        lineTable.getSelectionModel().addListSelectionListener(e -> updateButtons());
        addButton.addActionListener(e -> addTelemetry());
        editButton.addActionListener(e -> editTelemetry());
        removeButton.addActionListener(e -> removeTelemetry());
        upButton.addActionListener(e -> moveTelemetry(-1));
        downButton.addActionListener(e -> moveTelemetry(1));
        addLineButton.addActionListener(e -> addLine());
        editLineButton.addActionListener(e -> editLine());
        removeLineButton.addActionListener(e -> removeLine());
        updateButtons();
    }

    /** Takes copies of the session's custom telemetries; changes made before are dropped. */
    public void refreshFromSettings() {
        telemetries.clear();
        for (CustomTelemetry telemetry : window.getSessionConfig().getCustomTelemetries()) {
            // Copies made through saveState and restoreState, so edits here leave the session's
            // telemetries as they are until the dialog writes these back.
            CustomTelemetry copy = new CustomTelemetry();
            copy.restoreState(telemetry.saveState());
            telemetries.add(copy);
        }
        modified = false;
        // Selects the first telemetry, or nothing when there are none.
        reloadTelemetries(telemetries.isEmpty() ? null : telemetries.get(0));
    }

    /** The telemetries as edited. */
    public List<CustomTelemetry> getTelemetries() {
        return telemetries;
    }

    /**
     * Each telemetry needs a name of its own and at least one line; the first that has not is
     * selected and the user told so.
     */
    public boolean validateInput() {
        // Names are added only after a telemetry passes, so of two equal names the first passes
        // and the second is reported. A name of blanks only counts as empty.
        NameCollector names = new NameCollector();
        for (CustomTelemetry telemetry : telemetries) {
            String problem = null;
            if (telemetry.getName().trim().isEmpty()) {
                problem = "A telemetry has no name.";
            } else if (names.isDuplicate(telemetry.getName())) {
                problem = "There is more than one telemetry named \"" + telemetry.getName() + "\".";
            } else if (telemetry.getLines().isEmpty()) {
                problem = "The telemetry \"" + telemetry.getName() + "\" has no lines. Please add a line or remove the telemetry.";
            }
            if (problem != null) {
                telemetryList.setSelectedValue(telemetry, true);
                FrontendUi.showMessage(this, problem, null, JOptionPane.WARNING_MESSAGE);
                return false;
            }
            names.addName(telemetry.getName());
        }
        return true;
    }

    /** Whether the dialog may close without OK: when nothing was changed or the user agrees. */
    public boolean canDiscardChanges() {
        // The user is asked only when something was changed.
        return !modified || FrontendUi.askEnum(this, "Confirm cancel", "Discard the changes to the custom telemetries?",
                DialogOption.YES, DialogOption.NO, 3).isYes();
    }

    private Window getOwnerWindow() {
        return SwingUtilities.getWindowAncestor(this);
    }

    private void addTelemetry() {
        MBeanTelemetryLine line = AttributePickerDialog.selectAttribute(view, this);
        if (line == null) {
            return;
        }
        CustomTelemetry telemetry = new CustomTelemetry();
        // The new telemetry is named after its first line, then checked against all existing
        // names. Nothing is excluded, since the new one is not in the list yet.
        telemetry.getLines().add(line);
        telemetry.setName(line.getName());
        TelemetryNameResolver.applyName(telemetry, collectNames(telemetries, null));
        telemetries.add(telemetry);
        modified = true;
        reloadTelemetries(telemetry);
    }

    private void editTelemetry() {
        CustomTelemetry telemetry = telemetryList.getSelectedValue();
        if (telemetry == null) {
            return;
        }
        TelemetryEditDialog dialog = TelemetryEditDialog.create(getOwnerWindow());
        dialog.populate(telemetry);
        dialog.setLines(collectNames(telemetries, telemetry));
        dialog.setVisible(true);
        if (!dialog.isCanceled()) {
            modified = true;
            reloadTelemetries(telemetry);
        }
    }

    private void removeTelemetry() {
        CustomTelemetry telemetry = telemetryList.getSelectedValue();
        if (telemetry != null) {
            // The index is taken before removal, so the selection moves to the telemetry that
            // followed, or to the new last one. For example, removing index 2 of 3 selects index
            // 1.
            int index = telemetries.indexOf(telemetry);
            telemetries.remove(telemetry);
            modified = true;
            reloadTelemetries(telemetries.isEmpty() ? null : telemetries.get(Math.min(index, telemetries.size() - 1)));
        }
    }

    private void moveTelemetry(int step) {
        CustomTelemetry telemetry = telemetryList.getSelectedValue();
        // With nothing selected the index is -1; the null check stops that case. Moving the first
        // up or the last down does nothing.
        int index = telemetries.indexOf(telemetry);
        if (telemetry != null && index + step >= 0 && index + step < telemetries.size()) {
            Collections.swap(telemetries, index, index + step);
            modified = true;
            reloadTelemetries(telemetry);
        }
    }

    private void addLine() {
        CustomTelemetry telemetry = telemetryList.getSelectedValue();
        if (telemetry == null) {
            return;
        }
        MBeanTelemetryLine line = AttributePickerDialog.selectAttribute(view, this);
        if (line != null) {
            // The new line's name must not clash with any line already in this telemetry.
            TelemetryNameResolver.applyName(line, collectNames(telemetry.getLines(), null));
            telemetry.getLines().add(line);
            modified = true;
            lineModel.setTelemetry(telemetry);
            // The new line is the last row. It is selected after setTelemetry, because the data
            // change fired there clears the table selection.
            int row = telemetry.getLines().size() - 1;
            lineTable.getSelectionModel().setSelectionInterval(row, row);
        }
    }

    /** Only the lines of MBean attributes are edited here. */
    private void editLine() {
        TelemetryLine line = getSelectedLine();
        if (line instanceof MBeanTelemetryLine) {
            CustomTelemetry telemetry = telemetryList.getSelectedValue();
            // The edited line's own name is left out, so keeping it is no clash.
            LineEditDialog dialog = LineEditDialog.create(getOwnerWindow(), view, collectNames(telemetry.getLines(), line));
            if (dialog.showAndCheck((MBeanTelemetryLine) line)) {
                modified = true;
                lineModel.fireTableDataChanged();
            }
        }
    }

    private void removeLine() {
        TelemetryLine line = getSelectedLine();
        if (line != null) {
            // The line table shows the selected telemetry's lines, so the selected line belongs to
            // it.
            telemetryList.getSelectedValue().getLines().remove(line);
            modified = true;
            lineModel.fireTableDataChanged();
            // The data change clears the line selection, so the line buttons are brought up to
            // date.
            updateButtons();
        }
    }

    private TelemetryLine getSelectedLine() {
        int row = lineTable.getSelectedRow();
        return row < 0 ? null : lineModel.getLine(row);
    }

    /** The names of the elements but the one being edited, against which a name must not clash. */
    private static NameCollector collectNames(List<? extends TelemetryLine> elements, TelemetryLine except) {
        NameCollector names = new NameCollector();
        for (TelemetryLine element : elements) {
            // Compared by identity, so only the element being edited is left out, not another one
            // that is equal to it.
            if (element != except) {
                names.addName(element.getName());
            }
        }
        return names;
    }

    private void reloadTelemetries(CustomTelemetry selection) {
        telemetryModel.clear();
        for (CustomTelemetry telemetry : telemetries) {
            telemetryModel.addElement(telemetry);
        }
        if (selection != null) {
            telemetryList.setSelectedValue(selection, true);
        }
        // The line table follows whatever is selected after the rebuild; with no selection it is
        // empty.
        lineModel.setTelemetry(telemetryList.getSelectedValue());
        updateButtons();
    }

    private void updateButtons() {
        int index = telemetryList.getSelectedIndex();
        boolean selected = index >= 0;
        editButton.setEnabled(selected);
        removeButton.setEnabled(selected);
        // Up only from the second telemetry on; down not for the last one.
        upButton.setEnabled(index > 0);
        downButton.setEnabled(selected && index < telemetryModel.size() - 1);
        addLineButton.setEnabled(selected);
        TelemetryLine line = getSelectedLine();
        // Edit Line only for MBean attribute lines, the only ones editLine handles.
        editLineButton.setEnabled(line instanceof MBeanTelemetryLine);
        removeLineButton.setEnabled(line != null);
    }

    /** The lines of one telemetry, each shown with its description (LineNameRenderer). */
    private static class LineTableModel extends AbstractTableModel {
        private CustomTelemetry telemetry;

        void setTelemetry(CustomTelemetry telemetry) {
            this.telemetry = telemetry;
            fireTableDataChanged();
        }

        TelemetryLine getLine(int row) {
            return telemetry.getLines().get(row);
        }

        @Override
        public int getRowCount() {
            // With no telemetry selected the table has no rows.
            return telemetry == null ? 0 : telemetry.getLines().size();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public String getColumnName(int column) {
            return ColumnKey.NAME.toString();
        }

        @Override
        public Object getValueAt(int row, int column) {
            // The cell value is the line itself, which LineNameRenderer shows.
            return getLine(row);
        }
    }
}
