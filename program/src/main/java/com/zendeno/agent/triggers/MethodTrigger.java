/*
 * Trigger for intercepted methods. It builds one InterceptionActionChain from its actions and the
 * ignoreRecursiveCalls attribute, and forwards every change of its enabled state to that chain.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The method trigger remembers the trigger action chain.
 */
public class MethodTrigger extends RuntimeTrigger {
    private InterceptionActionChain actionChain;

    public MethodTrigger(XMLElement xmlElement) throws IOException {
        super(xmlElement);
        boolean ignoreRecursiveCalls = readBooleanValue(xmlElement, "ignoreRecursiveCalls");
        actionChain = new InterceptionActionChain(getActions(), ignoreRecursiveCalls);
        // The chain starts disabled, so the trigger's initial enabled state is pushed to it here.
        changeEnabled(isEnabled());
    }

    public MethodTrigger(InterceptionActionChain actionChain) {
        this.actionChain = actionChain;
        setEnabled(true);
    }

    @Override
    protected void changeEnabled(boolean enabled) {
        actionChain.setEnabled(enabled);
    }

    public InterceptionActionChain getActionChain() {
        return actionChain;
    }
}
