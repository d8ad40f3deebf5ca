package com.zendeno.agent.triggers.actions;

/**
 * An action that a trigger runs when it fires.
 */
public abstract class TriggerAction {

    /**
     * Runs the action each time the trigger fires.
     */
    public abstract void execute();

    /**
     * Whether the action applies only to the outermost call of a method trigger.
     */
    public boolean isTopLevelOnly() {
        // By default an action runs on every call, nested calls included.
        return false;
    }
}
