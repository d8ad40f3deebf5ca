package com.zendeno.session.triggers;

import com.welneria.compiler.scripts.CompileException;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.scripting.CompileContext;
import com.zendeno.session.triggers.actions.TriggerAction;
import com.zendeno.session.triggers.kinds.EventTrigger;
import com.zendeno.session.triggers.kinds.MethodTrigger;
import com.zendeno.session.triggers.kinds.ThresholdTrigger;
import com.zendeno.session.triggers.kinds.TimerTrigger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A trigger of a session: the event it waits for, named by its element in the session's
 * {@code <triggers>}, and the actions that run when the event occurs, in order. The agent reads
 * the element (com.zendeno.agent.triggers.TriggerManager); enabled triggers run, and a group ID
 * lets a group of triggers be switched on and off together.
 */
public abstract class Trigger extends SettingsBase {
    /**
     * This element name is what TriggerSettings writes and what create maps back to a subclass, so
     * each subclass must keep it stable.
     */
    private final String elementName;
    private String name = "";
    private String groupId = "";
    private boolean enabled = true;
    private final List<TriggerAction> actions = new ArrayList<>();

    protected Trigger(String elementName) {
        this.elementName = elementName;
    }

    /**
     * The trigger of an element of the session's triggers, or null for an element that names no
     * trigger.
     */
    public static Trigger create(String elementName) {
        // Names with fixed classes are checked first, then events, then thresholds, so a name that
        // passes both tests becomes an event trigger.
        switch (elementName) {
            case MethodTrigger.ELEMENT_NAME:
                return new MethodTrigger();
            case TimerTrigger.ELEMENT_NAME:
                return new TimerTrigger();
            default:
                // An EventTrigger or ThresholdTrigger keeps the element name, because one class
                // covers several names.
                if (EventTrigger.isEvent(elementName)) return new EventTrigger(elementName);
                if (ThresholdTrigger.isThreshold(elementName)) return new ThresholdTrigger(elementName);
                return null;
        }
    }

    public String getElementName() {
        return elementName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The change fires before the assignment, so a listener that calls getName during the
        // event still sees the old name.
        fireChange("name", this.name, name);
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<TriggerAction> getActions() {
        return actions;
    }

    /**
     * Generates the scripts of the trigger's actions for a launch.
     */
    public void generateScripts(CompileContext context) throws IOException, CompileException {
    }

    @Override
    public void save(Element element) {
        writeAttribute(element, "name", name);
        writeAttribute(element, "enabled", enabled);
        // The stored attribute is called "group", not "groupId".
        writeAttribute(element, "group", groupId);
        // The actions element is always written, even when the list is empty; load treats a
        // missing element as having no actions.
        Element actionsElement = new Element("actions");
        for (TriggerAction action : actions) {
            // Each action is saved under its own element name, which TriggerAction.create reads
            // back on load.
            Element actionElement = new Element(action.getElementName());
            action.save(actionElement);
            actionsElement.addContent(actionElement);
        }
        element.addContent(actionsElement);
    }

    /**
     * Actions of elements that name no action are left out.
     */
    @Override
    public void load(Element element) {
        // Each read falls back to the current value, so an absent attribute keeps the default: an
        // empty name or group, and enabled.
        name = readAttribute(element, "name", name);
        enabled = readAttribute(element, "enabled", enabled);
        groupId = readAttribute(element, "group", groupId);
        // The actions are replaced in stored order, so loading twice gives no duplicates.
        actions.clear();
        Element actionsElement = element.getChild("actions");
        if (actionsElement != null) {
            for (Element actionElement : actionsElement.getChildren()) {
                TriggerAction action = TriggerAction.create(actionElement.getName());
                if (action != null) {
                    action.load(actionElement);
                    actions.add(action);
                }
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
