package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;

import javax.swing.JPanel;

/**
 * The HTTP session objects: the derived instances inspection for the servlet API's session
 * interface, which needs no input.
 */
public class HttpSessions extends DerivedInstances {

    /**
     * Fully qualified name of the servlet API's session interface, handed out as the base class of
     * the derived instances.
     */
    public static final String SESSION_INTERFACE = "javax.servlet.http.HttpSession";

    public HttpSessions(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
    }

    @Override
    public String getBaseClassName() {
        return SESSION_INTERFACE;
    }

    /**
     * Overridden empty so that no controls appear below the description: the base class is fixed.
     */
    @Override
    protected void layoutOptions(JPanel panel) {
    }
}
