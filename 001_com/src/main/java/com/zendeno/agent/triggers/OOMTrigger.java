package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs its actions when the JVM runs out of heap memory; the native agent, which learns of it
 * first, calls {@link #fire()}.
 */
public class OOMTrigger extends RuntimeTrigger {
    private static final List<OOMTrigger> triggers = new CopyOnWriteArrayList<OOMTrigger>();

    public OOMTrigger(XMLElement xmlElement) throws IOException {
        super(xmlElement);
        triggers.add(this);
    }

    static void fire() {
        for (OOMTrigger trigger : triggers) {
            if (trigger.isEnabled() && TriggerManager.globalEnabled) {
                TriggerManager.executeActions(trigger.getActions(), true);
            }
        }
    }

    @Override
    protected void changeEnabled(boolean enabled) {
        // the enabled state is checked when the trigger fires
    }
}
