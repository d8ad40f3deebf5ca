package com.welneria.framework.gui.treetable;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;

import com.jidesoft.grid.Row;
import com.welneria.framework.gui.BaseAction;

/**
 * Copies the selected rows of a tree table to the clipboard as text: one line a row, the cells as
 * shown separated by tabs, the tree column indented by the row's level.
 */
public class TreeTableAction extends BaseAction {
    private final JTable table;

    public TreeTableAction(JTable table) {
        super("Copy");
        this.table = table;
        putValue(SHORT_DESCRIPTION, "Copy the selected rows");
        // The platform's menu shortcut key with C is Ctrl+C, or Command+C on macOS.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    private String getSelectionText() {
        StringBuilder text = new StringBuilder();
        // Selected rows come in view order, and an empty selection copies an empty string.
        for (int row : table.getSelectedRows()) {
            // Rows of a plain JTable have no level and get no indent.
            Row treeRow = table instanceof com.jidesoft.grid.TreeTable ? ((com.jidesoft.grid.TreeTable) table).getRowAt(row) : null;
            for (int column = 0; column < table.getColumnCount(); column++) {
                if (column > 0) {
                    text.append('\t');
                } else if (treeRow != null) {
                    // Levels up to 1 get no indent, and each level above adds two spaces, so level
                    // 3 gets four.
                    for (int level = 1; level < treeRow.getLevel(); level++) {
                        text.append("  ");
                    }
                }
                // Cells are copied as their renderers show them, not as raw model values.
                text.append(TreeTable.getCellText(table, row, column));
            }
            text.append('\n');
        }
        return text.toString();
    }

    public void actionPerformed(ActionEvent e) {
        // The clipboard owner is null, so nothing is told when the contents are replaced.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(getSelectionText()), null);
    }
}
