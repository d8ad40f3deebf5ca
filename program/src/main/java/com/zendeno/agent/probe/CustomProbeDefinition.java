package com.zendeno.agent.probe;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * A custom probe of the session configuration: the method that it intercepts and its scripts.
 */
public class CustomProbeDefinition {
    private final XMLElement element;
    private final String className;
    private final String methodName;

    /**
     * @throws IOException if the element names no class or method
     */
    public CustomProbeDefinition(XMLElement element) throws IOException {
        this.element = element;
        className = element.getStringAttribute("className");
        methodName = element.getStringAttribute("methodName");
        // Checked at construction, so every definition that exists names both a class and a
        // method.
        if (className == null || methodName == null) {
            throw new IOException("Custom probe " + element.getStringAttribute("name") + " names no class or method");
        }
    }

    public XMLElement getElement() {
        return element;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }
}
