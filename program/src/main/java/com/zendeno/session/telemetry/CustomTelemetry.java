package com.zendeno.session.telemetry;

import com.welneria.compiler.scripts.CompileException;
import com.zendeno.session.scripting.CompileContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A telemetry of a session that the user defined: its lines, from MBean attributes or scripts,
 * shown in one graph in the unit, scaled by 10^-scale, stacked or not. The agent samples the lines
 * of a telemetry as series of a group named like the telemetry.
 */
public class CustomTelemetry extends TelemetryLine implements TelemetryGroup, CustomTelemetryConfig {
    /**
     * The element a telemetry is saved under, and also the category of every custom telemetry
     * view.
     */
    public static final String ELEMENT_NAME = "telemetry";

    private final List<TelemetryLine> lines = new ArrayList<>();
    private TelemetryUnit unit = TelemetryUnit.PLAIN;
    /**
     * The values are shown times 10^-scale; with a scale of 3, a value of 1500 is shown as 1.5.
     */
    private int scale;
    private boolean stacked;

    public List<TelemetryLine> getLines() {
        return lines;
    }

    /**
     * Returns the same live list as getLines, so a change made through either shows in both.
     */
    public List<TelemetryLine> getEntries() {
        return lines;
    }

    public TelemetryUnit getUnit() {
        return unit;
    }

    public void setUnit(TelemetryUnit unit) {
        this.unit = unit;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public void generateScripts(CompileContext context) throws IOException, CompileException {
        // The context names the telemetry for whatever the lines compile; only script lines
        // generate scripts, and MBean lines are skipped.
        context.pushContext("Telemetry \"" + getName() + "\"");
        for (TelemetryLine line : lines) {
            if (line instanceof ScriptTelemetry) ((ScriptTelemetry) line).generateScripts(context);
        }
        context.popContext();
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeEnum(element, "unit", unit);
        writeAttribute(element, "scale", scale);
        writeAttribute(element, "stacked", stacked);
        for (TelemetryLine line : lines) {
            // Any line that is not a ScriptTelemetry is written as an MBean line element.
            Element lineElement = new Element(line instanceof ScriptTelemetry ? ScriptTelemetry.ELEMENT_NAME : MBeanTelemetryLine.ELEMENT_NAME);
            line.save(lineElement);
            element.addContent(lineElement);
        }
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Unlike the line attributes, these take fixed defaults, so an absent attribute resets the
        // value to PLAIN, 0 or false rather than keeping the current one.
        unit = readEnum(element, "unit", TelemetryUnit.PLAIN);
        scale = readAttribute(element, "scale", 0);
        stacked = readAttribute(element, "stacked", false);
        // Loading replaces the lines, so loading twice gives no duplicates.
        lines.clear();
        for (Element lineElement : element.getChildren()) {
            // A child element of any other name gives null and is skipped.
            TelemetryLine line = lineElement.getName().equals(ScriptTelemetry.ELEMENT_NAME) ? new ScriptTelemetry()
                : lineElement.getName().equals(MBeanTelemetryLine.ELEMENT_NAME) ? new MBeanTelemetryLine() : null;
            if (line != null) {
                line.load(lineElement);
                lines.add(line);
            }
        }
    }
}
