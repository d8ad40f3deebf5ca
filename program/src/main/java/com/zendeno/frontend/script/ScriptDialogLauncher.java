/*
 * Supplies the standard ScriptEditor, built through its static create method, as the dialog that
 * the base launcher opens, reconfigures and reuses on each show.
 */
package com.zendeno.frontend.script;

import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.zendeno.common.ScriptContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * Launcher that creates the standard ScriptEditor dialog.
 */
public class ScriptDialogLauncher extends DialogLauncher<ScriptEditor> {
    /**
     * Only stores the arguments; no dialog exists until the first show.
     */
    public ScriptDialogLauncher(DefinitionContext<ClassTarget> scope, ChoiceHolder<JdkChoice> sourceProvider,
            ScriptContext context, JComponent parentComponent) {
        super(scope, sourceProvider, context, parentComponent);
    }

    /**
     * The parent window passed in is the one WindowUtils finds for the launcher's parent
     * component.
     */
    @Override
    protected ScriptEditor createDialog(Window parentWindow, DefinitionContext<ClassTarget> scope,
            ChoiceHolder<JdkChoice> sourceProvider, ScriptContext context) {
        // Called once per launcher; the dialog is then reused.
        return ScriptEditor.create(parentWindow, scope, sourceProvider, context);
    }
}
