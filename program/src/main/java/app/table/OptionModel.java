package app.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** The option items that one editor shows, in order, with properties for their editors. */
public class OptionModel {

    private static Translator defaultTranslator;

    private final List<OptionItem> items = new ArrayList<>();

    private final Map<String, Object> properties = new HashMap<>();

    /** The editors made for the model; each stays only as long as something else holds it. */
    private final Set<Editor> editors = Collections.newSetFromMap(new WeakHashMap<>());

    private Translator translator;

    /** The translator that editors use when neither their factory nor the model has one; may be null. */
    public static Translator getDefaultTranslator() {
        return defaultTranslator;
    }

    public static void setDefaultTranslator(Translator translator) {
        defaultTranslator = translator;
    }

    public Translator getTranslator() {
        return translator;
    }

    public void setTranslator(Translator translator) {
        this.translator = translator;
    }

    /**
     * The item is returned so that callers can keep its subclass type, as Settings does.
     */
    public <T extends OptionItem> T add(T item) {
        items.add(item);
        return item;
    }

    public List<OptionItem> getItems() {
        // This is a read-only view, so it shows items added later. Adding goes through add only.
        return Collections.unmodifiableList(items);
    }

    /** The item of that name, null if there is none. */
    public OptionItem getItem(String name) {
        // When names repeat, the item added first wins. An item with a null name throws here.
        for (OptionItem item : items) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /** An editor property that applies to all editors of the model (such as TableEditorFactory.EDITOR_LOCATION). */
    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public void addEditor(Editor editor) {
        editors.add(editor);
    }
}
