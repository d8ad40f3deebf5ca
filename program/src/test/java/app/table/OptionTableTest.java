package app.table;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The option table as the layouters' settings use it: TableEditorFactory picks each item's cell
 * editor and renderer, a cell edited as the user edits it writes its item. Runs headless: the
 * cells are edited without a window.
 */
class OptionTableTest {

    /**
     * JUnit builds a new instance for each test, so every test starts with fresh items at their
     * defaults.
     */
    private final Settings settings = new Settings("router");

    private final DoubleOptionItem distance = settings.real("MINIMUM_DISTANCE", 10);

    private final BoolOptionItem grid = settings.flag("ACTIVATE_GRID_ROUTING", true);

    private final ComboOptionItem scope = settings.choice("SCOPE", new String[] {"SCOPE_ALL_EDGES", "SCOPE_SELECTED_EDGES"}, 0);

    private final IntOptionItem passes = settings.add(new IntOptionItem("PASSES", 3));

    private final ColorOptionItem color = settings.add(new ColorOptionItem("EDGE_COLOR", Color.RED));

    private JTable table() {
        // The cast expects the factory to build a TableEditor; the table is then found in its
        // component tree.
        TableEditor editor = (TableEditor) new TableEditorFactory().createEditor(settings);
        return find(JTable.class, editor.getComponent());
    }

    /**
     * This is a depth-first search of the component tree and gives null when no component of the
     * type is present.
     */
    private static <T> T find(Class<T> type, Component c) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = find(type, child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int row(JTable table, OptionItem item) {
        return settings(table).getItems().indexOf(item);
    }

    /**
     * Rows come from the table model's own item list, so they match what the table shows.
     */
    private static OptionModel settings(JTable table) {
        return ((TableEditorModel) table.getModel()).getEditor().getModel();
    }

    /** Starts editing the item's cell and gives its editor's text field the text. */
    private static JTextField type(JTable table, OptionItem item, String text) {
        // Column 1 holds the values; editCellAt returns false for a cell that cannot be edited,
        // and the test then fails.
        assertTrue(table.editCellAt(row(table, item), 1));
        JTextField field = find(JTextField.class, table.getEditorComponent());
        field.setText(text);
        return field;
    }

    private static String shown(JTable table, OptionItem item) {
        int row = row(table, item);
        // The cast expects a label renderer for every item checked here.
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 1), row, 1)).getText();
    }

    @Test
    void editorWritesIntDoubleBooleanColourAndChoiceBack() {
        // The bounds 1..100 make the typed 500 below be refused.
        passes.setAttribute(IntOptionItem.ATTRIBUTE_MIN_VALUE, 1);
        passes.setAttribute(IntOptionItem.ATTRIBUTE_MAX_VALUE, 100);
        // This attribute lets the colour cell take typed text.
        color.setAttribute("ColorOptionItem.ATTRIBUTE_ALLOW_TEXT_INPUT", Boolean.TRUE);
        JTable table = table();

        type(table, passes, "42");
        assertTrue(table.getCellEditor().stopCellEditing());
        assertEquals(42, passes.getValue());
        type(table, passes, "500");           // beyond the item's maximum: the value stays
        table.getCellEditor().stopCellEditing();
        assertEquals(42, passes.getValue());

        type(table, distance, "12.5");
        table.getCellEditor().stopCellEditing();
        assertEquals(12.5, settings.getDouble("MINIMUM_DISTANCE"));
        assertEquals("12.5", shown(table, distance));

        // The check box commits on its click, with no stopCellEditing call.
        table.editCellAt(row(table, grid), 1);
        ((JCheckBox) table.getEditorComponent()).doClick();
        assertFalse(table.isEditing());
        assertFalse(settings.getBoolean("ACTIVATE_GRID_ROUTING"));

        type(table, color, "#3366CC").postActionEvent();   // Enter in the colour field ends the edit
        assertFalse(table.isEditing());
        assertEquals(new Color(0x3366CC), color.getValue());
        assertEquals("#3366CC", shown(table, color));

        // The combo box writes the choice as soon as it is selected.
        table.editCellAt(row(table, scope), 1);
        ((JComboBox) table.getEditorComponent()).setSelectedItem("SCOPE_SELECTED_EDGES");
        assertEquals("SCOPE_SELECTED_EDGES", settings.getString("SCOPE"));

        Properties written = new Properties();
        settings.write(new PropertiesWriter(written));
        // Written keys are the settings name, a dot and the item name.
        assertEquals("12.5", written.getProperty("router.MINIMUM_DISTANCE"));
        assertEquals("false", written.getProperty("router.ACTIVATE_GRID_ROUTING"));
        assertEquals("42", written.getProperty("router.PASSES"));
    }

    @Test
    void cellTextsReadBackToTheSameValues() {
        // The German locale uses a decimal comma for both display and input.
        distance.setAttribute(DoubleOptionItem.ATTRIBUTE_LOCALE, Locale.GERMANY);
        // 0.1 + 0.2 is 0.30000000000000004 as a double, so the cell must show every digit for the
        // text to read back as the same double.
        distance.setValue(0.1 + 0.2);
        color.setAttribute("ColorOptionItem.ATTRIBUTE_ALLOW_TEXT_INPUT", Boolean.TRUE);
        color.setAttribute(ColorOptionItem.ATTRIBUTE_COLOR_NOTATION, ColorFormat.RGB);
        color.setAttribute(ColorOptionItem.ATTRIBUTE_ALPHA_NOTATION, ColorFormat.WITH_ALPHA);
        color.setValue(new Color(10, 20, 30, 40));
        JTable table = table();

        assertEquals("0,30000000000000004", shown(table, distance));
        // Typing empty text and then cancelling drops the edit. The same field, reopened, shows
        // the stored value again.
        JTextField field = type(table, distance, "");
        table.getCellEditor().cancelCellEditing();
        table.editCellAt(row(table, distance), 1);
        assertEquals("0,30000000000000004", field.getText());
        table.getCellEditor().stopCellEditing();
        assertEquals(0.1 + 0.2, distance.getValue());
        type(table, distance, "2,5");
        table.getCellEditor().stopCellEditing();
        assertEquals(2.5, distance.getValue());

        // RGB notation with alpha shows four comma-separated components.
        assertEquals("10, 20, 30, 40", shown(table, color));
        table.editCellAt(row(table, color), 1);
        JTextField colorField = find(JTextField.class, table.getEditorComponent());
        assertEquals("10, 20, 30, 40", colorField.getText());
        colorField.postActionEvent();
        assertEquals(new Color(10, 20, 30, 40), color.getValue());
        type(table, color, "#0A141E28").postActionEvent();   // the other notation is read too
        assertEquals(new Color(10, 20, 30, 40), color.getValue());

        // an item without bounds: its field's document refuses text that is no integer
        assertEquals("", type(table, passes, "x7").getText());
        table.getCellEditor().stopCellEditing();
        // The refused text leaves the default 3.
        assertEquals(3, passes.getValue());
        type(table, passes, "-7");
        table.getCellEditor().stopCellEditing();
        // With no bounds, a negative value is taken.
        assertEquals(-7, passes.getValue());
    }
}
