/*
 * Opens a script editor dialog for one script text and reports whether the user changed it. The
 * launcher holds the current text, the class description and the display settings. On the first
 * show() it creates the dialog through the abstract createDialog and then reuses it. Each show()
 * first pushes the held state into the dialog. The result compares the dialog's text with a
 * baseline that is reset only by setScript or setPreviousScript.
 */
package com.zendeno.frontend.script;

import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.framework.util.TextUtils;
import com.zendeno.common.ScriptContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.frontend.config.WindowUtils;

import java.awt.Window;

import javax.swing.JComponent;

public abstract class DialogLauncher<T extends ScriptEditor> {
    private DefinitionContext<ClassTarget> scope;
    private ChoiceHolder<JdkChoice> sourceProvider;
    private ScriptContext context;
    private JComponent parentComponent;

    private ClassDescription selection;
    /**
     * Null until the first show(); from then on the same dialog instance is reused.
     */
    private T dialog;
    private boolean enabled = true;

    private String script = "";
    // script before the dialog was opened
    private String previousScript = "";
    private String title = null;

    public DialogLauncher(DefinitionContext<ClassTarget> scope, ChoiceHolder<JdkChoice> sourceProvider,
            ScriptContext context, JComponent parentComponent) {
        this.scope = scope;
        this.sourceProvider = sourceProvider;
        this.context = context;
        this.parentComponent = parentComponent;
    }

    protected abstract T createDialog(Window parentWindow, DefinitionContext<ClassTarget> scope,
            ChoiceHolder<JdkChoice> sourceProvider, ScriptContext context);

    public String getScript() {
        return script;
    }

    /**
     * Also moves the baseline, so a script that was just loaded does not count as a change when
     * the dialog next closes.
     */
    public void setScript(String script) {
        this.script = script;
        this.previousScript = script;
    }

    /**
     * Moves only the baseline; for example, with script "a" and baseline "b", closing the dialog
     * unedited reports a change.
     */
    public void setPreviousScript(String script) {
        previousScript = script;
    }

    public ClassDescription getSelection() {
        return selection;
    }

    public void setSelection(ClassDescription selection) {
        this.selection = selection;
    }

    public void setStorageEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ScriptContext getContext() {
        return context;
    }

    public T getDialog() {
        return dialog;
    }

    public boolean show() {
        if (dialog == null) {
            dialog = createDialog(WindowUtils.getWindow(parentComponent),
                    scope, sourceProvider, context);
        }
        // The dialog is reused, so selection, script, storage flag and title are applied again on
        // every call.
        configureDialog(dialog);

        dialog.setVisible(true);
        // The && short-circuits: on cancel, isScriptChanged is never called, so script keeps its
        // old value.
        return !dialog.isCanceled() && isScriptChanged(dialog);
    }

    protected void configureDialog(T dialog) {
        dialog.setSelection(selection);
        dialog.prepare();
        dialog.setScript(script);
        dialog.setStorageEnabled(enabled);
        dialog.setCustomTitle(title);
    }

    /**
     * Changes script to the dialog's text but leaves previousScript as it was, so later calls
     * still compare against the same baseline.
     */
    protected boolean isScriptChanged(T dialog) {
        boolean changed = !TextUtils.equals(previousScript, dialog.getScript());
        script = dialog.getScript();
        return changed;
    }
}
