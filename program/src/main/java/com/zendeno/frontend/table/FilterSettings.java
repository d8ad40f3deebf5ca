package com.zendeno.frontend.table;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * The filter bar above a {@link FilterableTreeTableView}: comma-separated patterns ("*" and "?"
 * as wildcards, any other text to be contained, case ignored), the column they are looked for in
 * (all filter columns by default) and whether matching rows are hidden instead of shown. A change
 * filters the rows again.
 */
@SuppressWarnings("serial")
public class FilterSettings extends JPanel {
    /**
     * The first entry of the combo box. Any selection that is not a column means all filter
     * columns.
     */
    private static final String ALL_COLUMNS = "All columns";

    private final FilterableTreeTableView<?, ?, ?, ?> owner;
    private final JTextField patternField = new JTextField(30);
    private final JComboBox<Object> columnBox = new JComboBox<Object>();
    private final JCheckBox invertOption = new JCheckBox("Hide matching rows");
    /**
     * Starts empty, so a reset before any saveState clears the patterns.
     */
    private String savedText = "";
    /**
     * Set while resetState refills the controls, so their listeners don't reload the rows once for
     * each control.
     */
    private boolean updating;

    public FilterSettings(FilterableTreeTableView<?, ?, ?, ?> owner) {
        this.owner = owner;
        setLayout(new MigLayout("insets 3 5 3 5", "[][grow][][]"));
        add(new JLabel("Filter:"));
        add(patternField, "growx");
        add(columnBox);
        add(invertOption);
        // Filled before the listeners are added, so filling the box triggers no reload.
        fillColumns();
        // Every edit of the text reloads the rows at once, one reload for each keystroke.
        patternField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });
        columnBox.addActionListener(e -> changed());
        invertOption.addActionListener(e -> changed());
    }

    private void fillColumns() {
        DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
        model.addElement(ALL_COLUMNS);
        FilterableModel<?> filterModel = owner.getFilterModel();
        if (filterModel != null && filterModel.getFilters() != null) {
            for (ColumnDefinition<?> column : filterModel.getFilters()) {
                model.addElement(column);
            }
        }
        columnBox.setModel(model);
    }

    private void changed() {
        // While the flag is set no reload happens, and resetState doesn't reload by itself either.
        if (!updating) {
            owner.reloadRows();
        }
    }

    public JTextField getPatternField() {
        return patternField;
    }

    public String getFilterText() {
        return patternField.getText().trim();
    }

    public void setFilterText(String text) {
        patternField.setText(text);
    }

    /** One matcher a pattern, or null when no pattern is set. */
    public Matcher[] getMatchers() {
        List<Matcher> matchers = new ArrayList<Matcher>();
        // Each part is trimmed and empty parts are skipped, so "a, ,b" gives two matchers.
        for (String part : getFilterText().split(",")) {
            part = part.trim();
            if (part.length() > 0) {
                // Each matcher starts on empty input and has to be reset to each text it tests.
                matchers.add(toPattern(part).matcher(""));
            }
        }
        // Null rather than an empty array when there are no patterns.
        return matchers.isEmpty() ? null : matchers.toArray(new Matcher[matchers.size()]);
    }

    /** A wildcard pattern as a regular expression; without wildcards the text is contained. */
    static Pattern toPattern(String text) {
        StringBuilder regex = new StringBuilder();
        // Anchors are added only when there is a wildcard, so "foo*" matches "foobar" but not
        // "myfoo". Plain "foo" has no anchors, so a find hits it anywhere in the text.
        boolean wildcards = text.indexOf('*') >= 0 || text.indexOf('?') >= 0;
        if (wildcards) {
            regex.append('^');
        }
        for (char c : text.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                // Every other character is quoted, so regex signs such as '.' or '(' match only
                // themselves.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        if (wildcards) {
            regex.append('$');
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    /** The column the patterns are looked for in, null for all filter columns. */
    public ColumnDefinition<?> getSearchColumn() {
        Object selected = columnBox.getSelectedItem();
        // The ALL_COLUMNS entry is a string, so it gives null.
        return selected instanceof ColumnDefinition ? (ColumnDefinition<?>) selected : null;
    }

    public JCheckBox getInvertOption() {
        return invertOption;
    }

    /** Keeps the current patterns; a reset goes back to them. */
    public void saveState() {
        savedText = getFilterText();
    }

    /** Shows the kept patterns again for all columns, matching rows shown. */
    public void resetState() {
        updating = true;
        try {
            // A new combo box model selects its first entry, so the search goes back to all
            // columns.
            fillColumns();
            patternField.setText(savedText);
            invertOption.setSelected(false);
        } finally {
            // Cleared even if a step throws, so later changes still reload the rows.
            updating = false;
        }
    }
}
