package com.zendeno.session.classdesc;

import com.welneria.common.code.CodeException;
import com.welneria.compiler.scripts.CompileException;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.common.scripts.CheckboxSetting;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.script.ScriptSetting;
import com.zendeno.session.scripting.CompileContext;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.jdom2.Element;

/**
 * A script of a session's settings, such as a trigger's script on method entry: whether it is
 * switched on, its text, and the class it was compiled into for the last launch. It is written as
 * a child element of the settings, named by the option,
 * {@code <name enabled=".." compiledClassName="..">script</name>}, from which the agent takes
 * the class name.
 */
public class ScriptOption extends SettingsBase implements ScriptConfig, ScriptSetting, CheckboxSetting {
    /**
     * Also the name of the child element the option is written to, so it must be a legal XML name
     * and unique among its siblings.
     */
    private final String name;
    private final String classNamePrefix;
    private final String description;
    private boolean enabled;
    private String script = "";
    /**
     * Empty until write runs for an active script, and reset by load when the element has no
     * compiledClassName.
     */
    private String className = "";

    public ScriptOption(String name, String classNamePrefix, String description) {
        this(name, classNamePrefix, description, false);
    }

    public ScriptOption(String name, String classNamePrefix, String description, boolean enabled) {
        this.name = name;
        this.classNamePrefix = classNamePrefix;
        this.description = description;
        this.enabled = enabled;
    }

    /**
     * An option that can't be switched off stores no enabled state of its own.
     */
    protected boolean canToggle() {
        return true;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Listeners hear of the change while the field still holds the old value.
        fireChanged("enabled", this.enabled, enabled);
        this.enabled = enabled;
    }

    /**
     * The script's text.
     */
    @Override
    public String getValue() {
        return script;
    }

    public void setValue(String script) {
        fireChange("script", this.script, script);
        this.script = script;
    }

    /**
     * Switched on with a script to run.
     */
    public boolean isActive() {
        // Whitespace-only text counts as no script: an enabled option whose script is "  " is not
        // active.
        return enabled && !script.trim().isEmpty();
    }

    /**
     * Switches the script on or off (its check box).
     */
    @Override
    public void setActive(boolean active) {
        setEnabled(active);
    }

    @Override
    public String getScript() {
        return script;
    }

    @Override
    public void setScript(String script) {
        setValue(script);
    }

    /**
     * The class the script was compiled into, empty when it was not.
     */
    public String getClassName() {
        return className;
    }

    public void removeListener(PropertyChangeListener listener) {
        removeListener(null, listener);
    }

    /**
     * Writes the script's class when the option is active and a description of its signature is
     * known; otherwise the option has no class.
     */
    public void write(ClassDescription description, ScriptWriter writer) throws IOException, CodeException {
        // Recomputed on every write, so an option switched off since the last launch loses its old
        // class name.
        className = isActive() && description != null ? writer.addScript(classNamePrefix, description, script) : "";
    }

    public void generate(ClassDescription description, CompileContext context) throws IOException, CompileException {
        try {
            write(description, context);
        } catch (CodeException e) {
            // Callers of generate only have to handle compile errors; the message is kept.
            throw new CompileException(e.getMessage(), e);
        }
    }

    @Override
    public void save(Element element) {
        Element scriptElement = new Element(name);
        // An option that can't be toggled writes no enabled attribute, and load then keeps its
        // constructed state.
        if (canToggle()) writeAttribute(scriptElement, "enabled", enabled);
        if (!className.isEmpty()) writeAttribute(scriptElement, "compiledClassName", className);
        scriptElement.setText(script);
        element.addContent(scriptElement);
    }

    @Override
    public void load(Element element) {
        Element scriptElement = element.getChild(name);
        // Without the child element, load changes nothing.
        if (scriptElement != null) {
            if (canToggle()) enabled = readAttribute(scriptElement, "enabled", enabled);
            className = readAttribute(scriptElement, "compiledClassName", "");
            script = scriptElement.getText();
        }
    }
}
