/*
 * Provides a script editor panel that takes its scope, source provider and script context from one
 * SessionConfigDelegate owned by its ViewScriptCompiler. refreshText compiles the panel's current
 * text through that compiler and uses the enclosing window as the dialog owner. setScript keeps
 * the panel and the compiler on the same script. As a result, the compiler's cache keys and
 * generated class names match what the panel shows.
 */
package com.zendeno.frontend.script;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.session.classdesc.ClassInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.common.ScriptContext;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.session.SessionConfigProvider;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.common.environment.ClassTarget;

import java.awt.Window;

import javax.swing.SwingUtilities;

public class ScriptViewer
extends ScriptEditorPanel<ClassInfo> {
    /**
     * The compiler is the sole source of session data for this panel, as the three getters below
     * return its delegate.
     */
    private ViewScriptCompiler scriptCompiler;

    public ScriptViewer(SessionConfigProvider sessionConfigProvider, FrontendWindow frontend) {
        this(null, sessionConfigProvider, frontend);
    }

    public ScriptViewer(ClassDescription script, SessionConfigProvider sessionConfigProvider, FrontendWindow frontend) {
        // The compiler is built before init and load, so the delegating getters already have a
        // session when those run.
        this.scriptCompiler = new ViewScriptCompiler(script, sessionConfigProvider, frontend);
        this.init();
        this.load(null, script);
    }

    public void setScript(ClassDescription script) {
        this.load(null, script);
        // The compiler must follow the panel's script because it is part of the compile cache key.
        this.scriptCompiler.setScript(script);
    }

    @Override
    public DefinitionContext<ClassTarget> getScope() {
        return this.getSessionData();
    }

    @Override
    public ChoiceHolder<JdkChoice> getSourceProvider() {
        return this.getSessionData();
    }

    @Override
    public ScriptContext getContext() {
        return this.getSessionData();
    }

    private SessionConfigDelegate getSessionData() {
        return this.scriptCompiler.getSessionData();
    }

    public boolean refreshText() {
        // Returns true when the text was compiled now or found in the cache, and false after an
        // error was shown. The window may be null if the panel is not inside one.
        return this.scriptCompiler.compile(this.getScript(), (Window)SwingUtilities.getAncestorOfClass(Window.class, this));
    }

    public ViewScriptCompiler getCompiler() {
        return this.scriptCompiler;
    }
}
