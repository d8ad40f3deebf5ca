package com.zendeno.agent.triggers.actions;

/**
 * Marks the place in a method trigger's actions after which the actions run when the method
 * returns instead of when it is entered. It does nothing itself.
 */
public class WaitForFinishAction extends TriggerAction {

    /**
     * Empty because only its position in the action list matters.
     */
    @Override
    public void execute() {
    }
}
