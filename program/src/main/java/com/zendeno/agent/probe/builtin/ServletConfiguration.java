package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.ProbeNames;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The URL settings of the request probes: whether requests are split by URL, whether the query
 * string is part of the URL, and how request names are resolved (mode 2: by the request resolver
 * scripts).
 */
public class ServletConfiguration extends ProbeConfiguration {
    private boolean configured;
    private boolean includeQuery;
    private int resolverMode;
    private String[] resolverScriptNames;

    @Override
    public void loadXml(XMLElement xmlElement) throws IOException {
        super.loadXml(xmlElement);
        // The XML attribute names differ from the fields: urlSplitting, showFullUrls and splitMode
        // fill configured, includeQuery and resolverMode.
        configured = xmlElement.getBooleanAttribute("urlSplitting", false);
        includeQuery = xmlElement.getBooleanAttribute("showFullUrls", false);
        resolverMode = xmlElement.getIntAttribute("splitMode", 0);
        // Cleared first so reloading without requestResolvers leaves no names from the previous
        // load.
        resolverScriptNames = null;
        XMLElement resolvers = ProbeNames.findChildElement(xmlElement, "requestResolvers", false);
        if (resolvers != null) {
            List<String> names = new ArrayList<String>();
            Vector children = resolvers.getChildren();
            for (int i = 0; i < children.size(); i++) {
                // Every child must be an XMLElement; one without a compiledClassName is skipped.
                String name = ((XMLElement)children.get(i)).getStringAttribute("compiledClassName");
                if (name != null && name.length() > 0) {
                    names.add(name);
                }
            }
            // An empty requestResolvers element gives an empty array, a missing one null.
            resolverScriptNames = names.toArray(new String[names.size()]);
        }
    }

    /**
     * Writes the values as the attributes that loadXml reads.
     */
    @Override
    public void writeToProbe(Object node) {
        // Only these three attributes are written; the resolver script names are read but never
        // written back.
        setAttribute(node, "urlSplitting", String.valueOf(configured));
        setAttribute(node, "showFullUrls", String.valueOf(includeQuery));
        setAttribute(node, "splitMode", String.valueOf(resolverMode));
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public boolean isIncludeQuery() {
        return includeQuery;
    }

    public void setIncludeQuery(boolean includeQuery) {
        this.includeQuery = includeQuery;
    }

    public int getResolverMode() {
        return resolverMode;
    }

    public void setResolverMode(int resolverMode) {
        this.resolverMode = resolverMode;
    }

    public String[] getResolverScriptNames() {
        return resolverScriptNames;
    }
}
