package com.welneria.editor.code;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

import com.welneria.editor.code.settings.EditorSettingsPanel;
import com.welneria.editor.input.EditorActionSet;
import com.welneria.framework.gui.menu.MenuBuilder;

/**
 * The actions of a code editor: cut, copy and paste, undo and redo in its menu; undo, redo and
 * Settings (where the editor has a settings panel) in its tool bar. Its editor's text area must exist.
 */
public class CodeEditorActions implements EditorActionSet {
    private final EditorPane editor;
    private final Action undoAction = new AbstractAction("Undo") {
        public void actionPerformed(ActionEvent e) {
            // With nothing to undo the text stays unchanged; the enabled state is refreshed either
            // way.
            if (editor.getUndoManager().canUndo()) {
                editor.getUndoManager().undo();
            }
            updateUndoState();
        }
    };
    private final Action redoAction = new AbstractAction("Redo") {
        public void actionPerformed(ActionEvent e) {
            if (editor.getUndoManager().canRedo()) {
                editor.getUndoManager().redo();
            }
            updateUndoState();
        }
    };
    private final Action settingsAction = new AbstractAction("Settings") {
        public void actionPerformed(ActionEvent e) {
            // Each click makes a new panel, owned by the editor's window; null means the editor
            // has no settings.
            EditorSettingsPanel panel = editor.createSettingsPanel(editor.getParentWindow());
            if (panel != null) {
                JOptionPane.showMessageDialog(editor, panel, "Editor settings", JOptionPane.PLAIN_MESSAGE);
            }
        }
    };

    /** Undo and redo are enabled while there is an edit to undo or redo (checked once the undo manager has the edit). */
    public CodeEditorActions(EditorPane editor) {
        this.editor = editor;
        // Deferred to a later turn of the event thread, so canUndo and canRedo see the edit just
        // made.
        editor.getTextArea().getDocument().addUndoableEditListener(e -> SwingUtilities.invokeLater(this::updateUndoState));
        // Sets the starting state, for a document that already has edits to undo.
        updateUndoState();
    }

    private void updateUndoState() {
        undoAction.setEnabled(editor.getUndoManager().canUndo());
        redoAction.setEnabled(editor.getUndoManager().canRedo());
    }

    public EditorPane getEditor() {
        return editor;
    }

    public void addMenuActions(MenuBuilder target) {
        // Renamed because the kit's actions carry the kit's action names as their names, such as
        // "cut-to-clipboard".
        target.addAction(named(new DefaultEditorKit.CutAction(), "Cut"), MenuBuilder.DEFAULT_GROUP);
        target.addAction(named(new DefaultEditorKit.CopyAction(), "Copy"), MenuBuilder.DEFAULT_GROUP);
        target.addAction(named(new DefaultEditorKit.PasteAction(), "Paste"), MenuBuilder.DEFAULT_GROUP);
        target.addSeparator(MenuBuilder.DEFAULT_GROUP);
        target.addAction(undoAction, MenuBuilder.DEFAULT_GROUP);
        target.addAction(redoAction, MenuBuilder.DEFAULT_GROUP);
    }

    public void addToolBarActions(MenuBuilder target) {
        target.addAction(undoAction, MenuBuilder.DEFAULT_GROUP);
        target.addAction(redoAction, MenuBuilder.DEFAULT_GROUP);
        // Makes a panel only to learn whether the editor has settings; Settings appears only then.
        if (editor.createSettingsPanel(editor.getParentWindow()) != null) {
            // In the END group, after undo and redo.
            target.addAction(settingsAction, MenuBuilder.END);
        }
    }

    /** The key the keymap of these actions is kept under. */
    protected String getKeymapKey() {
        // Null: these actions keep no keymap of their own unless a subclass gives a key.
        return null;
    }

    private static Action named(Action action, String name) {
        action.putValue(Action.NAME, name);
        return action;
    }
}
