package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.actions.HprofHeapdumpAction;
import com.zendeno.agent.triggers.actions.InvokeInterceptorAction;
import com.zendeno.agent.triggers.actions.OverrideThreadStatusAction;
import com.zendeno.agent.triggers.actions.PrintMethodInvocationAction;
import com.zendeno.agent.triggers.actions.RunInterceptorScriptAction;
import com.zendeno.agent.triggers.actions.StartRecordingAction;
import com.zendeno.agent.triggers.actions.StopRecordingAction;
import com.zendeno.agent.triggers.actions.TriggerAction;
import com.zendeno.agent.triggers.actions.WaitForFinishAction;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A trigger of the configuration: whether it is enabled, its group, and the actions of its
 * {@code <actions>} element, in order.
 */
public abstract class RuntimeTrigger {
    private boolean enabled;
    /**
     * Empty rather than null when the element gives no group.
     */
    private String groupId = "";
    private final List<TriggerAction> actions = new ArrayList<TriggerAction>();

    /**
     * A trigger made this way is disabled and has no actions until something else sets them.
     */
    protected RuntimeTrigger() {
    }

    /**
     * @throws IOException if an action is unknown
     */
    protected RuntimeTrigger(XMLElement xmlElement) throws IOException {
        // Enabled unless the attribute says otherwise.
        enabled = xmlElement.getBooleanAttribute("enabled", true);
        groupId = xmlElement.getStringAttribute("group", "");
        Vector children = xmlElement.getChildren();
        for (int i = 0; i < children.size(); i++) {
            XMLElement child = (XMLElement)children.get(i);
            // Only children named actions add actions; other children are skipped, and several
            // actions elements add up in document order.
            if (child.getName().equals("actions")) {
                Vector actionElements = child.getChildren();
                for (int j = 0; j < actionElements.size(); j++) {
                    actions.add(createAction((XMLElement)actionElements.get(j)));
                }
            }
        }
    }

    /**
     * Element names are matched exactly; one unknown name fails the whole trigger with an
     * IOException.
     */
    private static TriggerAction createAction(XMLElement e) throws IOException {
        String name = e.getName();
        if (name.equals("hprofHeapdump")) {
            return new HprofHeapdumpAction(e);
        } else if (name.equals("invokeInterceptor")) {
            return new InvokeInterceptorAction(e);
        } else if (name.equals("printMethodInvocation")) {
            return new PrintMethodInvocationAction(e);
        } else if (name.equals("runInterceptorScript")) {
            return new RunInterceptorScriptAction(e);
        } else if (name.equals("waitForFinish")) {
            // This action reads nothing from its element.
            return new WaitForFinishAction();
        } else if (name.equals("overrideThreadStatus")) {
            return new OverrideThreadStatusAction(e);
        } else if (name.equals("startRecording")) {
            return new StartRecordingAction(e);
        } else if (name.equals("stopRecording")) {
            return new StopRecordingAction(e);
        }
        throw new IOException("Unknown trigger action " + name);
    }

    /**
     * A missing attribute reads as false.
     */
    protected static boolean readBooleanValue(XMLElement xmlElement, String name) {
        return xmlElement.getBooleanAttribute(name, false);
    }

    public List<TriggerAction> getActions() {
        // The live list, not a copy: changes made through it change what the trigger runs.
        return actions;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The field is set before changeEnabled runs, so subclasses that read isEnabled there see the
     * new state; OOMTrigger depends on this.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        changeEnabled(enabled);
    }

    protected abstract void changeEnabled(boolean enabled);
}
