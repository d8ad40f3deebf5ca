package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.Agent;

/**
 * Ends a thread status override.
 */
public class ResetThreadStatusAction extends TriggerAction {

    @Override
    public void execute() {
        // Ends the status set by OverrideThreadStatusAction.
        Agent.resetOverrideThreadStatus();
    }
}
