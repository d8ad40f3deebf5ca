package com.welneria.editor.code;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

import com.jidesoft.editor.action.InputHandler;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.editor.code.settings.EditorSettingsPanel;
import com.welneria.editor.code.sources.ClassSource;
import com.welneria.editor.input.EditorActionSet;
import com.welneria.editor.keymap.KeymapProvider;

/**
 * A code editor: a text area in a monospaced font with undo, its actions (createActions, by default
 * {@link CodeEditorActions}) and the shortcuts of its keymap, each bound to the named editor action
 * (InputHandler) of the same name. Subclasses answer where the classes of the code come from.
 */
public class EditorPane extends JPanel {
    /**
     * The undo manager is created with the pane, so it exists before initEditor runs and attaches
     * it to the document.
     */
    private final EditorEnvironment environment;
    private final Window parentWindow;
    private final KeymapProvider keymapProvider;
    private final String historyKey;
    private final UndoManager undoManager = new UndoManager();
    private JTextArea textArea;
    private EditorActionSet actions;

    public EditorPane(EditorEnvironment environment, Window parentWindow, KeymapProvider keymapProvider, String historyKey) {
        super(new BorderLayout());
        this.environment = environment;
        this.parentWindow = parentWindow;
        this.keymapProvider = keymapProvider;
        this.historyKey = historyKey;
    }

    /** Builds the editor; subclasses call it last in their constructor, when their hooks can answer. */
    protected void initEditor() {
        // Every hook a subclass overrides is reached from here, so the subclass's fields must be
        // set before this runs. Called twice, it adds a second scroll pane.
        textArea = new JTextArea();
        // Only the family changes; the size stays that of the look and feel's text area font.
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        textArea.setTabSize(4);
        // The undo manager hears this document only; a document set on the text area later is not
        // recorded.
        textArea.getDocument().addUndoableEditListener(undoManager);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        actions = createActions();
        // With no keymap provider, the text area keeps only its look and feel's key bindings.
        if (keymapProvider != null) {
            for (Map.Entry<String, KeyStroke> shortcut : keymapProvider.createDefinition().getShortcuts().entrySet()) {
                // Names with no registered editor action are skipped, so a keymap may list actions
                // this editor lacks.
                Action action = InputHandler.getAction(shortcut.getKey());
                if (action != null) {
                    // Bound by name in the focused input map. Two names on one key stroke leave
                    // only the one bound last, so the keymap's order decides.
                    textArea.getInputMap().put(shortcut.getValue(), shortcut.getKey());
                    textArea.getActionMap().put(shortcut.getKey(), action);
                }
            }
        }
    }

    protected EditorActionSet createActions() {
        return new CodeEditorActions(this);
    }

    public EditorActionSet getEditorActions() {
        return actions;
    }

    /** The actions, which the keymap's shortcuts reach. */
    public EditorActionSet getKeymap() {
        return actions;
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    public String getText() {
        return textArea.getText();
    }

    public void setText(String text) {
        textArea.setText(text);
    }

    public void setCaretPosition(int position) {
        textArea.setCaretPosition(position);
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public EditorEnvironment getEnvironment() {
        return environment;
    }

    public Window getParentWindow() {
        return parentWindow;
    }

    /** The key the texts edited before are kept under. */
    public String getHistoryKey() {
        return historyKey;
    }

    /** The panel of the editor's settings that its Settings action shows, or null for none. */
    public EditorSettingsPanel createSettingsPanel(Window window) {
        return null;
    }

    /** Where the classes of the code come from. */
    public ClassSource getClassSource() {
        return null;
    }

    /** The session whose classes the code uses. */
    protected DefinitionContext<?> getScope() {
        return null;
    }

    /** The key the editor's settings are kept under. */
    protected String getSettingsKey() {
        return null;
    }

    /** Whether a class (by its internal name) belongs to the program itself and is not offered to the code. */
    protected boolean isInternalClass(String className) {
        return false;
    }

    /** Whether the JDK classes come from a configured JDK rather than from the running Java. */
    public boolean isJdkBased() {
        return false;
    }
}
