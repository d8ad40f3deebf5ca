package app.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/** Edits Boolean cells in a check box; a click on it ends the edit. */
public class CheckBoxCellEditor extends DefaultCellEditor {

    public CheckBoxCellEditor() {
        // DefaultCellEditor stops editing when its check box fires an action.
        super(new JCheckBox());
    }
}
