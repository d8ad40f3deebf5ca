package app.table;

import java.util.Map;

/** Gives each item a text editor of its value. */
public class DefaultItemEditorFactory implements ItemEditorFactory {

    public ItemEditor createItemEditor(OptionItem item, Map hints) {
        // Every item, whatever its type, gets a text editor here.
        return new TextItemEditor(item, hints);
    }
}
