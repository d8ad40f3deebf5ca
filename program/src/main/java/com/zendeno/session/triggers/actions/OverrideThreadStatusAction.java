package com.zendeno.session.triggers.actions;

import org.jdom2.Element;

/**
 * Shows the triggering thread in the given thread status while the method runs.
 */
public class OverrideThreadStatusAction extends TriggerAction {
    public static final String ELEMENT_NAME = "overrideThreadStatus";

    /**
     * Kept as a plain int; this class puts no range on it.
     */
    private int status;

    public OverrideThreadStatusAction() {
        super(ELEMENT_NAME);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void save(Element element) {
        writeAttribute(element, "status", status);
    }

    @Override
    public void load(Element element) {
        // A missing status attribute keeps the current value, 0 on a new action.
        status = readAttribute(element, "status", status);
    }
}
