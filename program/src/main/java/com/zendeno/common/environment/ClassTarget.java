package com.zendeno.common.environment;

import com.welneria.editor.code.sources.ClassSource;
import com.welneria.framework.chooser.Named;
import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * A JDK that session scripts are compiled against, by name and home directory.
 */
public class ClassTarget extends SettingsBase implements Named, ClassSource {
    /**
     * Empty strings, not null, so a target made without arguments saves empty values.
     */
    private String name = "";
    private String javaHome = "";

    public ClassTarget() {
    }

    public ClassTarget(String name, String javaHome) {
        this.name = name;
        this.javaHome = javaHome;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getJavaHome() {
        return javaHome;
    }

    @Override
    public void save(Element element) {
        writeString(element, "name", name);
        writeString(element, "javaHome", javaHome);
    }

    @Override
    public void load(Element element) {
        // The current values are the defaults, so an element without an attribute leaves that
        // field as it was.
        name = readString(element, "name", name);
        javaHome = readString(element, "javaHome", javaHome);
    }

    @Override
    public String toString() {
        // Choosers that show a target through toString show its name.
        return name;
    }
}
