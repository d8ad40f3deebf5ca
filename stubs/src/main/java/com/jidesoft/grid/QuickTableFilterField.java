package com.jidesoft.grid;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import com.jidesoft.swing.LabeledTextField;

/**
 * Stand-in for the commercial JIDE grid's quick filter field (jide-oss lacks it): a text field
 * (jide-oss's {@link LabeledTextField}) whose display table model shows only the rows of the given
 * model that hold the typed text, ignoring case, in one of the given columns. Up and down in the
 * field move the selection of the table set with setTable.
 */
public class QuickTableFilterField extends LabeledTextField {
    private final DisplayTableModel displayModel;
    private JTable table;

    public QuickTableFilterField(TableModel model, int[] columns) {
        displayModel = new DisplayTableModel(model, columns);
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                displayModel.setFilterText(getText());
            }

            public void removeUpdate(DocumentEvent e) {
                displayModel.setFilterText(getText());
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        getTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int step = e.getKeyCode() == KeyEvent.VK_DOWN ? 1 : e.getKeyCode() == KeyEvent.VK_UP ? -1 : 0;
                if (table != null && step != 0 && table.getRowCount() > 0) {
                    int row = Math.max(0, Math.min(table.getRowCount() - 1, table.getSelectedRow() + step));
                    table.setRowSelectionInterval(row, row);
                    table.scrollRectToVisible(table.getCellRect(row, 0, true));
                }
            }
        });
    }

    public DisplayTableModel getDisplayTableModel() {
        return displayModel;
    }

    public void setTable(JTable table) {
        this.table = table;
    }

    /** The filtered view of a table model; passes on the cell styles of a {@link StyleModel}. */
    public static class DisplayTableModel extends AbstractTableModel implements StyleModel, TableModelListener {
        private final TableModel model;
        private final int[] columns;
        private String filterText = "";
        private int[] rows = new int[0];

        DisplayTableModel(TableModel model, int[] columns) {
            this.model = model;
            this.columns = columns;
            model.addTableModelListener(this);
            filter();
        }

        void setFilterText(String text) {
            filterText = text.trim().toLowerCase(Locale.ROOT);
            filter();
            fireTableDataChanged();
        }

        private void filter() {
            int[] matching = new int[model.getRowCount()];
            int count = 0;
            for (int row = 0; row < matching.length; row++) {
                if (matches(row)) {
                    matching[count++] = row;
                }
            }
            rows = Arrays.copyOf(matching, count);
        }

        private boolean matches(int row) {
            if (filterText.isEmpty()) {
                return true;
            }
            boolean allColumns = columns == null || columns.length == 0;
            for (int i = 0; i < (allColumns ? model.getColumnCount() : columns.length); i++) {
                Object value = model.getValueAt(row, allColumns ? i : columns[i]);
                if (value != null && value.toString().toLowerCase(Locale.ROOT).contains(filterText)) {
                    return true;
                }
            }
            return false;
        }

        public void tableChanged(TableModelEvent e) {
            filter();
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableStructureChanged();
            } else {
                fireTableDataChanged();
            }
        }

        /** The index in the filtered model of a row of this model. */
        public int getActualRowAt(int row) {
            return rows[row];
        }

        public int getRowCount() {
            return rows.length;
        }

        public int getColumnCount() {
            return model.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return model.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return model.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            return model.getValueAt(rows[row], column);
        }

        public CellStyle getCellStyleAt(int row, int column) {
            return isCellStyleOn() ? ((StyleModel) model).getCellStyleAt(rows[row], column) : null;
        }

        public boolean isCellStyleOn() {
            return model instanceof StyleModel && ((StyleModel) model).isCellStyleOn();
        }
    }
}
