package com.zendeno.agent.util;

import com.zendeno.agent.ProbeType;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;
import java.util.Vector;

/**
 * Names of probes by their IDs, and the lookups in the agent's configuration XML that the probe and
 * trigger code share.
 */
public class ProbeNames {

    private ProbeNames() {
    }

    /**
     * Built-in probes have the negative IDs of {@link ProbeType}; other IDs are looked up among the
     * registered probe contexts. Returns null for an unknown ID.
     */
    public static String getProbeName(int probeId) {
        // Built-in types are checked first, so a registered context with the same ID is never
        // reached.
        for (ProbeType type : ProbeType.values()) {
            if (type.getCode() == probeId) {
                // For a built-in probe, the name is its class name.
                return type.getClassName();
            }
        }
        for (ProbeContext2 context : ProbeHandler.getJavaCollector().allContexts) {
            if (context.getProbeId() == probeId) {
                return context.getName();
            }
        }
        return null;
    }

    /**
     * The first child with the given name, or null if there is none and it is not required.
     *
     * @throws IOException if the child is required and missing
     */
    public static XMLElement getChild(XMLElement parent, String name, boolean required) throws IOException {
        Vector children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            XMLElement child = (XMLElement)children.get(i);
            // Names are compared exactly and case-sensitively; only direct children are searched,
            // and the first match wins.
            if (name.equals(child.getName())) {
                return child;
            }
        }
        if (required) {
            throw new IOException("Element " + name + " not found in " + parent.getName());
        }
        return null;
    }

    public static XMLElement findChildElement(XMLElement parent, String name, boolean required) throws IOException {
        return getChild(parent, name, required);
    }

    public static XMLElement getChildElement(XMLElement parent, String name) throws IOException {
        return getChild(parent, name, true);
    }

    /**
     * The compiled class name of the named script child, as a session's script option writes it:
     * {@code <name enabled=".." compiledClassName="...">script text</name>}; null if the child or
     * its class name is missing (the script is not switched on).
     */
    public static String getChildContent(XMLElement parent, String name) {
        // Delegates to getScriptAttribute, so a nested script element is found as well; the
        // child's text is never returned.
        return getScriptAttribute(parent, name);
    }

    /**
     * The compiled class name of a script that the configuration stores as
     * {@code <name compiledClassName="...">}, as a session's script option writes it, or as
     * {@code <name><script compiledClassName="..."/></name>}; null if the script is not set.
     */
    public static String getScriptAttribute(XMLElement parent, String name) {
        try {
            XMLElement child = getChild(parent, name, false);
            if (child == null) {
                return null;
            }
            XMLElement script = getChild(child, "script", false);
            // A nested script element takes precedence. If it lacks compiledClassName, the result
            // is null even when the child itself has the attribute.
            return (script != null ? script : child).getStringAttribute("compiledClassName");
        } catch (IOException e) {
            return null;
        }
    }
}
