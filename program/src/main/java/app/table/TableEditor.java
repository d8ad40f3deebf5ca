package app.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the items of an option model as the rows of a table, each with its title and its value, in
 * the cell editor and renderer that the factory gives the item's type. A value edited in a cell is
 * written to its item at once, and a value that the item changes is shown as it changes. Below the
 * table an info line shows the title of the selected item.
 */
public class TableEditor implements Editor {

    private final Rows rows = new Rows();

    private final JTable table;

    private final JLabel info = new JLabel(" ");

    private final JPanel component = new JPanel(new BorderLayout());

    private List<Row> list = new ArrayList<>();

    private OptionModel model;

    private Map properties;

    private Translator translator;

    public TableEditor(OptionModel model, TableEditorFactory factory, Map props) {
        table = new JTable(rows) {
            public TableCellEditor getCellEditor(int row, int column) {
                // The cell editor and renderer may be shared between rows, so they are bound to
                // this row's item each time they are fetched. The title column keeps the defaults.
                return column == 1 ? list.get(row).bind(list.get(row).editor) : super.getCellEditor(row, column);
            }

            public TableCellRenderer getCellRenderer(int row, int column) {
                return column == 1 ? list.get(row).bind(list.get(row).renderer) : super.getCellRenderer(row, column);
            }
        };
        // With no header, the two columns carry no labels.
        table.setTableHeader(null);
        // A pending edit is stopped when the table loses focus, for example when the dialog's OK
        // button is pressed, so the typed value is not lost.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.getSelectionModel().addListSelectionListener(e -> {
            int row = table.getSelectedRow();
            // A single space keeps the label's height when nothing is selected.
            info.setText(row < 0 ? " " : String.valueOf(rows.getValueAt(row, 0)));
        });
        component.add(new JScrollPane(table), BorderLayout.CENTER);
        component.add(info, BorderLayout.SOUTH);
        initialize(model, props, factory);
    }

    /** Shows the model's items, with the cell editors and renderers and the translator of the factory. */
    public void initialize(OptionModel model, Map props, TableEditorFactory factory) {
        // The running edit is cancelled first, so that it cannot later write into a row of the
        // replaced list.
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        // The old items drop their listeners here; otherwise they would keep this editor's rows
        // alive and keep firing updates.
        for (Row row : list) {
            row.getItem().removePropertyChangeListener(OptionItem.VALUE, row);
        }
        this.model = model;
        this.properties = props;
        this.translator = factory.getTranslator();
        list = new ArrayList<>();
        for (OptionItem item : model.getItems()) {
            list.add(new Row(item, factory.createCellEditor(item), factory.createCellRenderer(item)));
        }
        // The table hears of the change only after the list has been replaced, since the row count
        // is read from it.
        rows.fireTableDataChanged();
        // The viewport is made as large as the whole table, so a dialog shows every row without
        // scrolling.
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
    }

    public Component getComponent() {
        return component;
    }

    public OptionModel getModel() {
        return model;
    }

    /** The properties that the editor was made with; may be null. */
    public Map getProperties() {
        return properties;
    }

    public void setShowInfo(boolean showInfo) {
        info.setVisible(showInfo);
    }

    /** Whether the table takes its colours from the TableEditorFactory.ColorScheme under TableEditorFactory.THEME in the properties. */
    public void setUseTheme(boolean useTheme) {
        // The theme is read from the properties given at the last initialize. Passing false leaves
        // the current colours as they are.
        Object theme = properties == null ? null : properties.get(TableEditorFactory.THEME);
        if (useTheme && theme instanceof TableEditorFactory.ColorScheme) {
            TableEditorFactory.ColorScheme scheme = (TableEditorFactory.ColorScheme) theme;
            // A colour the scheme leaves null keeps the table's current one.
            table.setBackground(scheme.getNormalBackground() != null ? scheme.getNormalBackground() : table.getBackground());
            table.setForeground(scheme.getNormalForeground() != null ? scheme.getNormalForeground() : table.getForeground());
            table.setSelectionBackground(scheme.getSelectedBackground() != null ? scheme.getSelectedBackground() : table.getSelectionBackground());
            table.setSelectionForeground(scheme.getSelectedForeground() != null ? scheme.getSelectedForeground() : table.getSelectionForeground());
            table.setGridColor(scheme.getBorderColor() != null ? scheme.getBorderColor() : table.getGridColor());
        }
    }

    /** The title of the item: the translation of its title key, its name where there is none. */
    private String title(OptionItem item) {
        String key = ItemUtil.getTitleKey(item);
        String text = translator != null ? translator.translate(key) : null;
        // A translation that is missing or equal to the key falls back to the item's name.
        return text == null || text.equals(key) ? item.getName() : text;
    }

    /** The table's model: one row an item, its title and its value. */
    private final class Rows extends AbstractTableModel implements TableEditorModel {

        public TableEditor getEditor() {
            return TableEditor.this;
        }

        public int getRowCount() {
            return list.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int row, int column) {
            return column == 0 ? title(list.get(row).getItem()) : list.get(row).getValue();
        }

        public boolean isCellEditable(int row, int column) {
            // Only the value column is editable, and only while the table is enabled.
            return column == 1 && table.isEnabled();
        }

        /** Writes the value to the row's item; the item keeps its value where it can't take the one given. */
        public void setValueAt(Object value, int row, int column) {
            try {
                list.get(row).setValue(value);
            } catch (IllegalArgumentException e) {
                // The item rejected the value, so the cell is redrawn to show the value the item
                // kept.
                fireTableCellUpdated(row, column);
            }
        }
    }

    /** The editor of one row's item, which the row's cell editor and renderer are bound to. */
    private final class Row extends AbstractItemEditor implements ChoiceItemEditor, PropertyChangeListener {

        final TableCellEditor editor;

        final TableCellRenderer renderer;

        Row(OptionItem item, TableCellEditor editor, TableCellRenderer renderer) {
            // The table is passed in as the component this item editor works on.
            super(item, table);
            this.editor = editor;
            this.renderer = renderer;
            // This listener is removed in initialize, when the row is discarded.
            item.addPropertyChangeListener(OptionItem.VALUE, this);
        }

        <T> T bind(T cell) {
            if (cell instanceof TableEditorFactory.ItemBound) {
                ((TableEditorFactory.ItemBound) cell).setItem(this);
            }
            return cell;
        }

        public Object getValue() {
            return getItem().getValue();
        }

        public void setValue(Object value) {
            getItem().setValue(value);
        }

        /** The choices of a combo item, null for other items. */
        public Object[] getItems() {
            return getItem() instanceof ComboOptionItem ? ((ComboOptionItem) getItem()).getItems() : null;
        }

        public void propertyChange(PropertyChangeEvent event) {
            // A row dropped by initialize is no longer in the list and gives -1, so its late
            // events are ignored.
            int row = list.indexOf(this);
            if (row >= 0) {
                rows.fireTableCellUpdated(row, 1);
            }
        }
    }
}
