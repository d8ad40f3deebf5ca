package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The JVM start up trigger.
 */
public class JvmStartTrigger extends RuntimeTrigger {
    /**
     * Actions run at most once, at construction, and only if the trigger is enabled then.
     */
    public JvmStartTrigger(XMLElement xmlElement) throws IOException {
        super(xmlElement);
        if (isEnabled()) {
            TriggerManager.executeActions(getActions());
        }
    }

    @Override
    protected void changeEnabled(boolean enabled) {
        // the actions only run once, when the trigger is created
    }
}
