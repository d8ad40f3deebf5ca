package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.Agent;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

/**
 * Makes the profiler show the thread in the configured status (for example as waiting) until the
 * triggering method returns.
 */
public class OverrideThreadStatusAction extends TriggerAction {
    private final int threadStatus;

    public OverrideThreadStatusAction(XMLElement e) {
        // A missing status reads as 0; the number is passed on unchanged.
        threadStatus = e.getIntAttribute("status", 0);
    }

    @Override
    public void execute() {
        Agent.setOverrideThreadStatus(threadStatus);
    }
}
