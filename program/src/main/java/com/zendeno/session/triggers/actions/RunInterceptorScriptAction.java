package com.zendeno.session.triggers.actions;

import com.zendeno.session.method.MethodScripts;

import org.jdom2.Element;

/**
 * Runs scripts on entry to the triggering method, on its exit and on an exception exit.
 */
public class RunInterceptorScriptAction extends TriggerAction {
    public static final String ELEMENT_NAME = "runInterceptorScript";

    /**
     * The one script set of this action; callers change it through getScripts.
     */
    private final MethodScripts scripts = new MethodScripts();

    public RunInterceptorScriptAction() {
        super(ELEMENT_NAME);
    }

    public MethodScripts getScripts() {
        return scripts;
    }

    @Override
    public void save(Element element) {
        // Scripts are written straight onto this action's element, not into a child, and load
        // reads them from the same place.
        scripts.save(element);
    }

    @Override
    public void load(Element element) {
        scripts.load(element);
    }
}
