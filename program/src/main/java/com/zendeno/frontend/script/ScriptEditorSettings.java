/*
 * A code editor pane for scripts. Its class source is derived from the given scope and source
 * choice, and its settings and keymap use script-specific keys. It supplies the ScriptKeymap as
 * its action set and opens a JDK settings panel as its settings UI. It also keeps the class
 * description the script is edited against and clears the text when that description changes.
 */
package com.zendeno.frontend.script;

import com.welneria.editor.code.EditorEnvironment;
import com.welneria.editor.code.EditorPane;
import com.welneria.editor.code.settings.EditorSettingsPanel;
import com.welneria.editor.code.sources.ClassSource;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.editor.code.sources.JdkSource;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.editor.input.EditorActionSet;
import com.zendeno.session.AppContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.ClassPathCollector;
import com.zendeno.frontend.sessionsettings.JdkConfigSettingsPanel;

import java.awt.Window;

public class ScriptEditorSettings extends EditorPane {
    private static final String SETTINGS_NAME = "zendeno.scripts.editorSettings";

    private DefinitionContext<ClassTarget> scope;
    private ChoiceHolder<JdkChoice> sourceProvider;

    private ClassDescription selection;


    public ScriptEditorSettings(EditorEnvironment settings, DefinitionContext<ClassTarget> scope,
            ChoiceHolder<JdkChoice> sourceProvider, Window parent, String history) {
        super(settings, parent, ScriptKeymapProvider.getInstance(), history);
        this.scope = scope;
        this.sourceProvider = sourceProvider;

        // Called last, once scope and sourceProvider are stored, which getScope,
        // createSettingsPanel and getSourceInfo read.
        initEditor();
    }

    @Override
    protected DefinitionContext<ClassTarget> getScope() {
        return scope;
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_NAME;
    }

    @Override
    public EditorSettingsPanel createSettingsPanel(Window window) {
        return new JdkConfigSettingsPanel(window, scope, sourceProvider, null);
    }

    protected ScriptKeymap createKeymap() {
        return new ScriptKeymap(this);
    }

    public ClassTarget getSourceInfo() {
        // Recomputed from sourceProvider and scope on every call rather than cached here;
        // getClassSource returns it too.
        return ClassPathCollector.buildClassTarget(sourceProvider, scope);
    }

    @Override
    public boolean isJdkBased() {
        // True if either the session's own choice or the general settings select the JDK.
        return sourceProvider.getSessionKindEnum() == JdkChoice.JDK
                || AppContext.getInstance().getGeneralSettings().getJdkSource() == JdkSource.JDK;
    }

    public void setSelection(ClassDescription selection) {
        // Clears only when a previous description exists and differs: null then X keeps the text,
        // X then X keeps it, and X then Y or X then null clears it.
        if (this.selection != null && !this.selection.equals(selection)) {
            setCaretPosition(0);
            setText("");
        }
        this.selection = selection;
    }

    public ClassDescription getSelection() {
        return selection;
    }

    @Override
    protected boolean isInternalClass(String key) {
        // Classes under com/zendeno/ are treated as internal.
        return key.startsWith("com/zendeno/");
    }

    @Override
    public ClassSource getClassSource() {
        return getSourceInfo();
    }

    @Override
    protected EditorActionSet createActions() {
        // ScriptKeymap's static action factory casts getEditorActions() to ScriptKeymap, and it
        // relies on this method returning one.
        return createKeymap();
    }
}
