package com.zendeno.frontend.ui.detail.table;

import com.welneria.framework.gui.PreferencesNode;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.ui.detail.FilterOption;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * The filter bar above a table view: a text that the rows must contain, in one column or in any,
 * and the subclass's filter options (a combo box of {@link #getFilterOptions()} where there are
 * any) and controls ({@link #addControls()}). A change refilters the view's rows; the text, the
 * column and the option are kept in the preferences node of the filter.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public abstract class TableFilterPanel extends JPanel {

    // This is the first item of the column box and the stored column name for "any column".
    // getFilterColumn turns it into null because it is not a ColumnDefinition.
    private static final String ALL_COLUMNS = "all columns";

    private final AbstractTableView view;
    private JTextField textField;
    private JComboBox<Object> columnBox;
    private JComboBox<FilterOption> optionBox;
    private boolean initialized;
    // While set, filterChanged does nothing, so changes the code makes itself neither save state
    // nor refresh rows.
    private boolean adjusting;

    public TableFilterPanel(AbstractTableView view) {
        super(new MigLayout("insets 3 5 3 5", "[][grow,fill][][][]"));
        this.view = view;
    }

    public AbstractTableView getView() {
        return view;
    }

    /** The key of the filter, under which its preferences are kept. */
    public abstract String getFilterId();

    protected PreferencesNode getPreferencesNode() {
        return PreferencesNode.forName(getFilterId());
    }

    /** The choices of the option box; none for no box. */
    protected FilterOption[] getFilterOptions() {
        return new FilterOption[0];
    }

    /** Builds the bar once: the controls, their layout and the saved state. */
    void initialize() {
        // This runs only once; a second run would add every control to the panel again.
        if (initialized) {
            return;
        }
        initialized = true;
        // Resetting and loading the saved state would otherwise each save and refresh the rows
        // partway through.
        adjusting = true;
        try {
            createControls();
            add(new JLabel("Filter:"));
            add(textField);
            add(new JLabel("in"));
            add(columnBox);
            // An empty option box is kept off the bar but still exists, so the other methods can
            // use it without null checks.
            if (optionBox.getItemCount() > 0) {
                add(optionBox, "gapleft unrel");
            }
            addControls();
            // The reset comes first, so a saved column or option that matches no item leaves the
            // first item selected.
            resetControls();
            loadState();
        } finally {
            adjusting = false;
        }
    }

    protected void createControls() {
        textField = new JTextField(15);
        columnBox = new JComboBox<Object>();
        columnBox.addItem(ALL_COLUMNS);
        SortableTableModel model = view.getTableModel();
        // Without a model the box holds only the all-columns item.
        if (model != null) {
            for (Object column : model.getColumns()) {
                columnBox.addItem(column);
            }
        }
        // An empty array from getFilterOptions gives an empty box, whose selected item is null.
        optionBox = new JComboBox<FilterOption>(getFilterOptions());
    }

    /** Adds the subclass's controls after the standard ones. */
    protected void addControls() {
    }

    protected void addControlListeners() {
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                filterChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                filterChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                filterChanged();
            }
        });
        columnBox.addActionListener(e -> filterChanged());
        optionBox.addActionListener(e -> filterChanged());
    }

    /** The controls' state before the saved one applies: no filter. */
    protected void resetControls() {
        textField.setText("");
        columnBox.setSelectedIndex(0);
        if (optionBox.getItemCount() > 0) {
            optionBox.setSelectedIndex(0);
        }
    }

    /** Filters the rows by the text in the column of the given class's kind. */
    public void applyFilter(ColumnDefinition column, String text) {
        // The bar may not be shown yet, so it is built here before its controls are set.
        initialize();
        // Both changes are set quietly, so they cause a single save and refresh below instead of
        // two or more.
        adjusting = true;
        try {
            columnBox.setSelectedItem(column == null ? ALL_COLUMNS : column);
            textField.setText(text);
        } finally {
            adjusting = false;
        }
        filterChanged();
    }

    /** Saves the state and refilters the view's rows. */
    protected void filterChanged() {
        if (adjusting) {
            return;
        }
        saveState();
        view.refreshRows();
    }

    public String getFilterText() {
        // Before the bar is built this is "". Surrounding blanks never count.
        return textField == null ? "" : textField.getText().trim();
    }

    /** The column the text is looked for in, null for any. */
    public ColumnDefinition getFilterColumn() {
        // This is null before the bar is built and for the all-columns item.
        Object item = columnBox == null ? null : columnBox.getSelectedItem();
        return item instanceof ColumnDefinition ? (ColumnDefinition) item : null;
    }

    /** The chosen option, null where there are none. */
    public FilterOption getSelectedOption() {
        return optionBox == null ? null : (FilterOption) optionBox.getSelectedItem();
    }

    /** Whether the row value holds the filter text (ignoring case) in the filter column or in any. */
    public boolean accepts(Object rowValue) {
        // The text is lower-cased once, and each value is lower-cased in contains. Empty text
        // accepts every row.
        String text = getFilterText().toLowerCase();
        if (text.isEmpty()) {
            return true;
        }
        ColumnDefinition column = getFilterColumn();
        if (column != null) {
            return contains(column, rowValue, text);
        }
        // With no column chosen, the search goes over the model's columns, not the box items, and
        // any single match accepts the row.
        List columns = view.getTableModel().getColumns();
        for (Object c : columns) {
            if (contains((ColumnDefinition) c, rowValue, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(ColumnDefinition column, Object rowValue, String text) {
        Object value = column.getValue(rowValue);
        // A null value never matches. Other values are compared by their string form, e.g. 1234
        // matches "23".
        return value != null && String.valueOf(value).toLowerCase().contains(text);
    }

    private void loadState() {
        PreferencesNode node = getPreferencesNode();
        textField.setText(node.get("text", ""));
        // Preferences hold text, so items are matched by their string form. Where two items share
        // it, the later one is selected.
        String columnName = node.get("column", ALL_COLUMNS);
        for (int i = 0; i < columnBox.getItemCount(); i++) {
            if (String.valueOf(columnBox.getItemAt(i)).equals(columnName)) {
                columnBox.setSelectedIndex(i);
            }
        }
        String option = node.get("option", "");
        for (int i = 0; i < optionBox.getItemCount(); i++) {
            if (String.valueOf(optionBox.getItemAt(i)).equals(option)) {
                optionBox.setSelectedIndex(i);
            }
        }
    }

    private void saveState() {
        PreferencesNode node = getPreferencesNode();
        node.put("text", getFilterText());
        // This stores the item's string form. An empty option box stores "null".
        node.put("column", String.valueOf(columnBox.getSelectedItem()));
        node.put("option", String.valueOf(optionBox.getSelectedItem()));
    }
}
