package app.table;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The options of a layouter or command under a prefix: real numbers, flags and choices, read by
 * name, asked of the user in a table dialog and written out as "prefix.name" properties.
 */
public class Settings extends OptionModel {

    private final String prefix;

    /** The table of the dialog, made once and set up again for each dialog. */
    private Editor editor;

    public Settings(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public DoubleOptionItem real(String name, double value) {
        return add(new DoubleOptionItem(name, value));
    }

    public BoolOptionItem flag(String name, boolean value) {
        return add(new BoolOptionItem(name, value));
    }

    /** A choice among the texts, the one at the index chosen first. */
    public ComboOptionItem choice(String name, String[] choices, int index) {
        // An index outside the array throws before anything is added.
        return add(new ComboOptionItem(name, choices, choices[index]));
    }

    public double getDouble(String name) {
        // An unknown name throws NullPointerException, and a non-number value throws
        // ClassCastException.
        return ((Number) getItem(name).getValue()).doubleValue();
    }

    public boolean getBoolean(String name) {
        return ItemUtil.toBoolean(getItem(name).getValue());
    }

    public String getString(String name) {
        Object value = getItem(name).getValue();
        return value == null ? null : value.toString();
    }

    public void write(PropertiesWriter writer) {
        for (OptionItem item : getItems()) {
            // For prefix "layout" and item "spacing" the key is "layout.spacing".
            writer.write(prefix + '.' + item.getName(), item.getValue());
        }
    }

    /**
     * Shows the options in a table in a modal dialog over the frame (may be null). Values are
     * edited in place; when the dialog is cancelled they go back to what they were.
     *
     * @return whether the user confirmed
     */
    public boolean confirm(JFrame frame) {
        List<OptionItem> items = getItems();
        // The values are taken before the dialog opens, since cells write into the items while the
        // user edits.
        Object[] values = items.stream().map(OptionItem::getValue).toArray();
        TableEditorFactory factory = new TableEditorFactory();
        if (editor == null) {
            editor = factory.createEditor(this);
        } else {
            // The reused table is set up again, so items added since the last dialog appear.
            factory.edit(this, editor);
        }
        // Closing the window also counts as not confirmed.
        boolean confirmed = JOptionPane.showConfirmDialog(frame, editor.getComponent(), prefix,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
        // The values go back in item order, and each one fires a VALUE event.
        for (int i = 0; !confirmed && i < values.length; i++) {
            items.get(i).setValue(values[i]);
        }
        return confirmed;
    }
}
