package app.table;

import app.util.StringConverter;

import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Edits an item's value as text: in a field, or in a text area for string items of more than one
 * row. A StringConverter under {@link #ATTRIBUTE_FORMAT}, in the hints or on the item, converts
 * between value and text; without one the text is the value.
 */
public class TextItemEditor extends AbstractItemEditor {

    public static final String ATTRIBUTE_FORMAT = "TextItemEditor.ATTRIBUTE_FORMAT";

    protected final JTextComponent field;

    protected StringConverter format;

    private Object value;

    public TextItemEditor(OptionItem item, Map hints) {
        // More than one row gives a 30-column text area; otherwise the editor uses a 20-column
        // field.
        this(item, hints, rows(item) > 1 ? new JTextArea(rows(item), 30) : new JTextField(20));
        if (field instanceof JTextArea) {
            // The scroll pane replaces the bare area as the component that gets shown.
            editorComponent = new JScrollPane(field);
        }
        // The value is set after initWith, so the format is already in place when it turns into
        // text.
        setValue(item.getValue());
    }

    protected TextItemEditor(OptionItem item, Map hints, JTextComponent field) {
        super(item, field);
        this.field = field;
        initWith(item, hints);
    }

    private static int rows(OptionItem item) {
        Object rows = item.getAttribute(StringOptionItem.ATTRIBUTE_ROWS);
        // A missing or non-Integer attribute counts as one row.
        return rows instanceof Integer ? (Integer) rows : 1;
    }

    void initWith(OptionItem item, Map hints) {
        // A format in the hints wins over one set on the item.
        Object format = hints != null && hints.get(ATTRIBUTE_FORMAT) != null ? hints.get(ATTRIBUTE_FORMAT)
                                                                             : item.getAttribute(ATTRIBUTE_FORMAT);
        // A value that is not a StringConverter is ignored, and the text is then used as it
        // stands.
        this.format = format instanceof StringConverter ? (StringConverter) format : null;
    }

    /** The value of the text; the value last set where the format can't convert the text. */
    public Object getValue() {
        String text = field.getText();
        if (format == null) {
            return text;
        }
        try {
            // The text is parsed to the class of the last set value, or to Object with no value,
            // which ConverterRegistry does not convert.
            return format.fromText(text, value != null ? value.getClass() : Object.class);
        } catch (IllegalArgumentException e) {
            // Unparsable text gives back the last value set, not the typed text.
            return value;
        }
    }

    public void setValue(Object value) {
        this.value = value;
        // Without a format, toString() gives the text.
        field.setText(value == null ? "" : format != null ? format.toText(value, value.getClass()) : value.toString());
    }
}
