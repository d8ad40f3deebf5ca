package com.zendeno.session.triggers.kinds;

import com.welneria.common.code.CodeException;
import com.welneria.compiler.scripts.CompileException;
import com.zendeno.session.method.MethodList;
import com.zendeno.session.method.MethodSpec;
import com.zendeno.session.scripting.CompileContext;
import com.zendeno.session.triggers.Trigger;
import com.zendeno.session.triggers.actions.RunInterceptorScriptAction;
import com.zendeno.session.triggers.actions.TriggerAction;

import java.io.IOException;
import java.util.List;

import org.jdom2.Element;

/**
 * Fires when one of its methods is invoked; with ignoreRecursiveCalls, not again for calls
 * within such an invocation.
 */
public class MethodTrigger extends Trigger {
    public static final String ELEMENT_NAME = "methodInvocation";

    /**
     * Changed in place through getMethodSpecs; call commit afterwards so listeners hear of it.
     */
    private final MethodList methods = new MethodList();
    private boolean ignoreRecursiveCalls;

    public MethodTrigger() {
        super(ELEMENT_NAME);
    }

    public List<MethodSpec> getMethodSpecs() {
        return methods.getMethods();
    }

    public boolean isIgnoreRecursiveCalls() {
        return ignoreRecursiveCalls;
    }

    public void setIgnoreRecursiveCalls(boolean ignoreRecursiveCalls) {
        this.ignoreRecursiveCalls = ignoreRecursiveCalls;
    }

    /**
     * Tells the listeners that the list of methods, which callers change in place, has changed.
     */
    public void commit() {
        // No old value is passed, since the list is the same object before and after the change.
        fireChanged("methodSpecs", null, getMethodSpecs());
    }

    /**
     * The scripts of the actions get the parameters of the methods when all methods share one
     * signature.
     */
    @Override
    public void generateScripts(CompileContext context) throws IOException, CompileException {
        // Worked out once from all methods and handed to every script action alike.
        String signature = MethodList.commonClassName(getMethodSpecs());
        for (TriggerAction action : getActions()) {
            if (action instanceof RunInterceptorScriptAction) {
                try {
                    ((RunInterceptorScriptAction) action).getScripts().writeScripts(signature, false, context);
                } catch (CodeException e) {
                    // Rewrapped, keeping message and cause, so callers only deal with
                    // CompileException and IOException.
                    throw new CompileException(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void save(Element element) {
        // The settings shared by all triggers are written first, then this trigger's own.
        super.save(element);
        writeAttribute(element, "ignoreRecursiveCalls", ignoreRecursiveCalls);
        // The methods go into their own child element, which load looks for by name.
        Element methodsElement = new Element("methods");
        methods.save(methodsElement);
        element.addContent(methodsElement);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Defaults to false, not to the current value, so a load without the attribute turns the
        // flag off.
        ignoreRecursiveCalls = readAttribute(element, "ignoreRecursiveCalls", false);
        Element methodsElement = element.getChild("methods");
        if (methodsElement != null) {
            methods.load(methodsElement);
        } else {
            // With no methods element the list is emptied, so methods from before a load never
            // survive it.
            methods.getMethods().clear();
        }
    }
}
