/*
 * Editor actions for the script editor that add one EditScriptAction per editor to the menu and
 * the toolbar. A static block registers the "Show History" input action once for all editors. For
 * each ScriptEditorSettings it resolves to that editor's edit action, and the shortcut itself is
 * defined by ShowHistoryKeymap.
 */
package com.zendeno.frontend.script;

import com.welneria.editor.code.CodeEditorActions;
import com.welneria.editor.input.actions.EditorActionFactory;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.jidesoft.editor.action.InputHandler;
import com.zendeno.frontend.config.scripts.editor.actions.EditScriptAction;

import javax.swing.Action;

public class ScriptKeymap extends CodeEditorActions {
    private static final String KEYMAP_NAME = "zendeno.scripts.keyMap";

    static {
        // Runs once, when the class loads; the factory looks up the action per editor, through
        // that editor's own keymap instance.
        InputHandler.addAction(ShowHistoryKeymap.SHOW_HISTORY,
                new EditorActionFactory<ScriptEditorSettings>(ScriptEditorSettings.class) {
                    @Override
                    protected Action createAction(ScriptEditorSettings setting) {
                        return ((ScriptKeymap)setting.getEditorActions()).getEditAction();
                    }
                });
    }

    private EditScriptAction editAction;

    public ScriptKeymap(ScriptEditorSettings settings) {
        super(settings);
        // The same action instance backs the menu entry, the toolbar button and the Show History
        // shortcut.
        editAction = new EditScriptAction(settings);
    }

    public EditScriptAction getEditAction() {
        return editAction;
    }

    @Override
    public void addMenuActions(MenuBuilder target) {
        super.addMenuActions(target);
        target.addAction(editAction, MenuBuilder.DEFAULT_GROUP);
    }

    @Override
    public void addToolBarActions(MenuBuilder target) {
        super.addToolBarActions(target);
        target.addAction(editAction, MenuBuilder.DEFAULT_GROUP);
    }

    @Override
    protected String getKeymapKey() {
        return KEYMAP_NAME;
    }
}
