package com.zendeno.frontend.config.editor.script.action;

import com.zendeno.classdesc.ClassDescription;

/**
 * Saving a script in the script editor: the text goes into the history of its kind of script, from
 * where the editor's "Show History" takes it back.
 */
public class UpdateScriptAction implements Runnable {
    private final ClassDescription script;
    private final String text;

    public UpdateScriptAction(ClassDescription script, String text) {
        this.script = script;
        this.text = text;
    }

    @Override
    public void run() {
        // A null script or a blank text is ignored there, so saving an empty editor adds nothing.
        ScriptActions.addToHistory(script, text);
    }
}
