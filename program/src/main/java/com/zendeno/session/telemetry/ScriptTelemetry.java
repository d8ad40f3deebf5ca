package com.zendeno.session.telemetry;

import com.welneria.common.code.JavaType;
import com.welneria.compiler.scripts.CompileException;
import com.zendeno.agent.scripts.TelemetryScript;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.session.classdesc.ScriptOption;
import com.zendeno.session.scripting.CompileContext;

import java.io.IOException;
import java.util.Collections;

import org.jdom2.Element;

/**
 * A line whose values a script computes each time the telemetries are sampled; the script gets
 * the script context and returns a long.
 */
public class ScriptTelemetry extends TelemetryLine {
    public static final String ELEMENT_NAME = "scriptLine";

    private final ScriptOption script = new ScriptOption("script", "TelemetryScript", "Telemetry script", true);

    public ScriptOption getScript() {
        return script;
    }

    public String getSeriesName() {
        return getName();
    }

    public void generateScripts(CompileContext context) throws IOException, CompileException {
        ClassDescription description = new ClassDescription(new JavaType(long.class), Collections.singletonList(MethodDescription.CONTEXT),
            context.getClassPath()).withScriptClass(TelemetryScript.class);
        script.generate(description.build(), context);
    }

    @Override
    public String getKey() {
        return script.getValue();
    }

    @Override
    public String getDescription() {
        return "Script";
    }

    @Override
    public void save(Element element) {
        super.save(element);
        script.save(element);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        script.load(element);
    }
}
