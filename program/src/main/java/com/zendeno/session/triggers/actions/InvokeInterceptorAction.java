package com.zendeno.session.triggers.actions;

import org.jdom2.Element;

/**
 * Invokes the interceptor class, an interceptor probe of the profiling API, around the
 * triggering method.
 */
public class InvokeInterceptorAction extends TriggerAction {
    public static final String ELEMENT_NAME = "invokeInterceptor";

    /**
     * Empty until set; a className attribute missing on load keeps it as it is.
     */
    private String className = "";

    public InvokeInterceptorAction() {
        super(ELEMENT_NAME);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public void save(Element element) {
        writeAttribute(element, "className", className);
    }

    @Override
    public void load(Element element) {
        // A missing attribute leaves the class name unchanged.
        className = readAttribute(element, "className", className);
    }
}
