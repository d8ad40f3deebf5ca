package com.zendeno.frontend.views.heapwalker.references.tree.view;

import com.zendeno.frontend.dialogs.base.ContentDialog;
import com.zendeno.frontend.heapwalker.HeapWalkerView;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the string that a script run on an object of the heap walker returned, in a text area that
 * can be read and copied but not edited.
 */
public class ScriptResultDialog extends ContentDialog {

    private final String result;

    public ScriptResultDialog(HeapWalkerView heapWalker, String result) {
        super(heapWalker.getFrontend());
        this.result = result;
    }

    @Override
    protected String getTitle() {
        return "Script Result";
    }

    @Override
    protected String getHeaderText() {
        return "The script returned:";
    }

    @Override
    protected JComponent createContent() {
        // String.valueOf shows a null result as the text "null" instead of failing. The 10 rows by
        // 60 columns only set the preferred size, and the scroll pane takes longer text.
        JTextArea text = new JTextArea(String.valueOf(result), 10, 60);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        // Puts the caret at the start so a long result is shown from its first line.
        text.setCaretPosition(0);
        return new JScrollPane(text);
    }
}
