package com.zendeno.frontend.script;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.zendeno.common.ScriptContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.common.scripts.ScriptDescriptor;
import com.zendeno.session.types.JdkChoice;

/**
 * A script field whose editor takes the classes of the given scope, the JDK of the given source and
 * the given script context (the script's parameters and return type), as the settings pass them.
 */
public class ConfigurableScriptPanel<C extends ScriptDescriptor> extends ScriptEditorPanel<C> {
    private final DefinitionContext<ClassTarget> scope;
    private final ChoiceHolder<JdkChoice> sourceProvider;
    private final ScriptContext context;

    public ConfigurableScriptPanel(DefinitionContext<ClassTarget> scope, ChoiceHolder<JdkChoice> sourceProvider,
                                   ScriptContext context) {
        // Nothing is left to set in a subclass here, so init runs at once.
        this(scope, sourceProvider, context, true);
    }

    /**
     * With issueInit false the subclass calls init once its own fields are set.
     */
    protected ConfigurableScriptPanel(DefinitionContext<ClassTarget> scope, ChoiceHolder<JdkChoice> sourceProvider,
                                      ScriptContext context, boolean issueInit) {
        this.scope = scope;
        this.sourceProvider = sourceProvider;
        this.context = context;
        // A subclass's fields are assigned only after this constructor returns, so running init
        // here would show its overrides unset values.
        if (issueInit) {
            init();
        }
    }

    @Override
    public DefinitionContext<ClassTarget> getScope() {
        // Set in the constructor before init, so init already sees it.
        return scope;
    }

    @Override
    public ChoiceHolder<JdkChoice> getSourceProvider() {
        return sourceProvider;
    }

    @Override
    public ScriptContext getContext() {
        return context;
    }
}
