package com.zendeno.session.sources;

import com.zendeno.session.scripting.CompileContext;

import org.jdom2.Element;

/**
 * A group of session settings (the filters) whose model is not in this build yet: the group's
 * element is kept as it was read and written back unchanged, and it generates no scripts.
 */
public class SettingsGroup implements ScriptSource {
    private final String name;
    private Element element;

    public SettingsGroup(String name) {
        this.name = name;
    }

    public void readFrom(Element parent) {
        Element child = parent.getChild(name);
        element = child == null ? null : child.clone();
    }

    public void writeTo(Element parent) {
        if (element != null) parent.addContent(element.clone());
    }

    @Override
    public void generateScripts(CompileContext context) {
    }
}
