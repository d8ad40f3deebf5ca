package app.table;

/** An item editor that offers its item's value among choices, which it gives at edit time. */
public interface ChoiceItemEditor extends ItemEditor {

    /**
     * Asked at each edit, so the choices may change between edits.
     */
    Object[] getItems();
}
