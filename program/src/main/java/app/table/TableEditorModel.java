package app.table;

/** The table model of a table editor, which leads from the table back to the editor. */
public interface TableEditorModel {

    /**
     * Code that holds only the JTable can reach the editor through table.getModel().
     */
    TableEditor getEditor();
}
