package com.zendeno.session.triggers.actions;

import com.zendeno.session.SettingsBase;

/**
 * An action of a trigger, named by its element in the trigger's {@code <actions>}, as the agent
 * reads it. Without further settings it is "waitForFinish": the method trigger's later actions
 * run when the triggering method returns.
 */
public class TriggerAction extends SettingsBase {
    public static final String WAIT_FOR_FINISH = "waitForFinish";

    /**
     * Also the name of the element this action is saved under.
     */
    private final String elementName;

    public TriggerAction(String elementName) {
        this.elementName = elementName;
    }

    /**
     * The action of an element of a trigger's actions, or null for an element that names no
     * action.
     */
    public static TriggerAction create(String elementName) {
        // A null name throws NullPointerException from the string switch.
        switch (elementName) {
            case HeapDumpAction.ELEMENT_NAME:
                return new HeapDumpAction();
            case RecordingAction.START:
            case RecordingAction.STOP:
                // START and STOP share one class; the flag keeps them apart.
                return new RecordingAction(elementName.equals(RecordingAction.START));
            case PrintMethodInvocationAction.ELEMENT_NAME:
                return new PrintMethodInvocationAction();
            case RunInterceptorScriptAction.ELEMENT_NAME:
                return new RunInterceptorScriptAction();
            case InvokeInterceptorAction.ELEMENT_NAME:
                return new InvokeInterceptorAction();
            case OverrideThreadStatusAction.ELEMENT_NAME:
                return new OverrideThreadStatusAction();
            case WAIT_FOR_FINISH:
                // The plain action carries no settings of its own.
                return new TriggerAction(WAIT_FOR_FINISH);
            default:
                // Callers must handle null for names that are not actions.
                return null;
        }
    }

    public String getElementName() {
        return elementName;
    }
}
