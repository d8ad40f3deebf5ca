package com.zendeno.session.triggers.actions;

import org.jdom2.Element;

/**
 * Prints the triggering method invocation, with the stack trace if printStackTrace is set.
 */
public class PrintMethodInvocationAction extends TriggerAction {
    public static final String ELEMENT_NAME = "printMethodInvocation";

    private boolean printStackTrace;

    public PrintMethodInvocationAction() {
        super(ELEMENT_NAME);
    }

    public boolean isPrintStackTrace() {
        return printStackTrace;
    }

    public void setPrintStackTrace(boolean printStackTrace) {
        this.printStackTrace = printStackTrace;
    }

    @Override
    public void save(Element element) {
        writeAttribute(element, "printStackTrace", printStackTrace);
    }

    @Override
    public void load(Element element) {
        printStackTrace = readAttribute(element, "printStackTrace", printStackTrace);
    }
}
