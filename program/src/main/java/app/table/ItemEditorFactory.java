package app.table;

import java.util.Map;

/** Creates the item editors of value dialogs. */
public interface ItemEditorFactory {

    /** An editor of the item's value; the hints say where it is shown (TableEditorFactory.AS_POPUP) and how. */
    ItemEditor createItemEditor(OptionItem item, Map hints);
}
