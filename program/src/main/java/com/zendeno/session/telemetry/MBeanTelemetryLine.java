package com.zendeno.session.telemetry;

import org.jdom2.Element;

/**
 * A line that shows a numeric attribute of an MBean. The attribute path names the attribute and,
 * separated by slashes, the items of composite values within it.
 */
public class MBeanTelemetryLine extends TelemetryLine implements MBeanTelemetry {
    public static final String ELEMENT_NAME = "mbeanLine";

    private String objectName = "";
    private String attributePath = "";

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getAttributePath() {
        return attributePath;
    }

    public void setAttributePath(String attributePath) {
        this.attributePath = attributePath;
    }

    /**
     * Returns the whole path, so with composite items the slashes and item names come with it.
     */
    public String getAttributeName() {
        return attributePath;
    }

    /**
     * The series the agent samples the attribute for: the line's name.
     */
    public String getSeries() {
        // The series name changes when the line is renamed to avoid a clash.
        return getName();
    }

    @Override
    public String getKey() {
        // The object name and the path are joined by a slash; for example, object name "a:type=B"
        // and path "C/d" give "a:type=B/C/d".
        return objectName + "/" + attributePath;
    }

    @Override
    public String getDescription() {
        return attributePath + " of " + objectName;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeAttribute(element, "objectName", objectName);
        writeAttribute(element, "attributePath", attributePath);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each read falls back to the current value, which is an empty string for a new line.
        objectName = readAttribute(element, "objectName", objectName);
        attributePath = readAttribute(element, "attributePath", attributePath);
    }
}
