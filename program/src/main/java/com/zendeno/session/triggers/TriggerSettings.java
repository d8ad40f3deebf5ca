package com.zendeno.session.triggers;

import com.welneria.compiler.scripts.CompileException;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.scripting.CompileContext;
import com.zendeno.session.sources.ScriptSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * The triggers of a session, written as the session's {@code <triggers>} element, which the agent
 * reads; the log file is where the actions write their output (empty: standard error).
 */
public class TriggerSettings extends SettingsBase implements ScriptSource {
    private final List<Trigger> triggers = new ArrayList<>();
    private String logFile = "";

    public List<Trigger> getTriggers() {
        return triggers;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    @Override
    public void generateScripts(CompileContext context) throws IOException, CompileException {
        for (Trigger trigger : triggers) {
            // The context names the trigger for anything its actions compile, one trigger at a
            // time in list order.
            context.pushContext("Trigger \"" + trigger.getName() + "\"");
            trigger.generateScripts(context);
            context.popContext();
        }
    }

    @Override
    public void save(Element element) {
        // An empty log file is left out; load reads an absent attribute back as empty, so empty
        // and absent mean the same.
        if (!logFile.isEmpty()) writeAttribute(element, "logFile", logFile);
        for (Trigger trigger : triggers) {
            // The element name comes from the trigger, and Trigger.create maps it back on load, so
            // triggers come back in saved order.
            Element triggerElement = new Element(trigger.getElementName());
            trigger.save(triggerElement);
            element.addContent(triggerElement);
        }
    }

    /**
     * Elements that name no trigger are left out.
     */
    @Override
    public void load(Element element) {
        // The fallback is a fixed empty string rather than the current value, so an absent
        // attribute clears any earlier log file.
        logFile = readAttribute(element, "logFile", "");
        // The triggers are replaced, not appended, so loading twice gives no duplicates.
        triggers.clear();
        for (Element triggerElement : element.getChildren()) {
            Trigger trigger = Trigger.create(triggerElement.getName());
            if (trigger != null) {
                trigger.load(triggerElement);
                triggers.add(trigger);
            }
        }
    }
}
