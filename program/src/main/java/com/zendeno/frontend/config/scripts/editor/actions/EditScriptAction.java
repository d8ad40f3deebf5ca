package com.zendeno.frontend.config.scripts.editor.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.common.scripts.ScriptDescriptor;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.config.editor.script.action.ScriptActions;
import com.zendeno.frontend.script.ScriptEditorSettings;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * "Show History" of the script editor (Ctrl-Shift-I): lists the scripts saved earlier for the
 * editor's kind of script, the most recent first, and puts the chosen one into the editor.
 */
public class EditScriptAction extends BaseAction {
    private final ScriptEditorSettings editor;

    public EditScriptAction(ScriptEditorSettings editor) {
        this.editor = editor;
        putValue(NAME, "Show History");
        putValue(SHORT_DESCRIPTION, "Choose a script that was saved earlier for this kind of script");
        putValue(SMALL_ICON, FrontendUi.loadImage("script_history_16.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The history is a copy, so the list shown doesn't change while the dialog is open.
        List<String> history = ScriptActions.getHistory(editor.getSelection());
        if (history.isEmpty()) {
            FrontendUi.showMessage(editor, "Script history", "No scripts of this kind have been saved yet.",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JList<String> list = new JList<>(history.toArray(new String[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The most recent script is preselected, so OK alone takes it.
        list.setSelectedIndex(0);
        // At most ten rows tall: 3 scripts give 3 rows, 20 give 10 rows and a scroll bar.
        list.setVisibleRowCount(Math.min(history.size(), 10));
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index,
                                                                   boolean selected, boolean focus) {
                super.getListCellRendererComponent(l, value, index, selected, focus);
                // A script may span several lines; the row shows it as one line, while OK puts the
                // full text into the editor.
                setText(ScriptDescriptor.toSingleLine((String) value));
                return this;
            }
        });
        int result = JOptionPane.showConfirmDialog(editor, new JScrollPane(list), "Script History",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel, closing the dialog or having no selection leaves the editor as it was.
        if (result == JOptionPane.OK_OPTION && list.getSelectedValue() != null) {
            editor.setText(list.getSelectedValue());
            // The caret goes to the start, so the top of a long script is in view.
            editor.setCaretPosition(0);
        }
    }
}
