/*
 * Provides a script editor panel that returns the session source, source provider and script
 * context it was constructed with.
 */
package com.zendeno.frontend.script;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.zendeno.session.classdesc.ClassInfo;
import com.zendeno.common.ScriptContext;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.common.environment.ClassTarget;

public class SessionScriptEditorPanel<C extends ClassInfo>
extends ScriptEditorPanel<C> {
    private DefinitionContext<ClassTarget> sessionSource;
    private ChoiceHolder<JdkChoice> sessionProvider;
    private ScriptContext settings;

    public SessionScriptEditorPanel(DefinitionContext<ClassTarget> sessionSource, ChoiceHolder<JdkChoice> sessionProvider, ScriptContext settings) {
        // The public constructor always initializes the panel at once.
        this(sessionSource, sessionProvider, settings, true);
    }

    /**
     * With startup false, init is not called here, so a subclass constructor must call it itself
     * once its own state is ready.
     */
    protected SessionScriptEditorPanel(DefinitionContext<ClassTarget> sessionSource, ChoiceHolder<JdkChoice> sessionProvider, ScriptContext settings, boolean startup) {
        this.sessionSource = sessionSource;
        this.sessionProvider = sessionProvider;
        this.settings = settings;
        if (startup) {
            this.init();
        }
    }

    @Override
    public DefinitionContext<ClassTarget> getScope() {
        return this.sessionSource;
    }

    @Override
    public ChoiceHolder<JdkChoice> getSourceProvider() {
        return this.sessionProvider;
    }

    @Override
    public ScriptContext getContext() {
        return this.settings;
    }
}
