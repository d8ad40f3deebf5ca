package com.zendeno.session.triggers.actions;

import org.jdom2.Element;

/**
 * Writes an HPROF heap dump to the file, after a full garbage collection if fullGc is set; with
 * number set, each dump gets a number appended to the file name.
 */
public class HeapDumpAction extends TriggerAction {
    /**
     * Element name under which this action is saved in a trigger's actions.
     */
    public static final String ELEMENT_NAME = "hprofHeapdump";

    private String file = "";
    /**
     * A new action does a full garbage collection before dumping unless this is turned off.
     */
    private boolean fullGc = true;
    private boolean number;

    public HeapDumpAction() {
        super(ELEMENT_NAME);
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isFullGc() {
        return fullGc;
    }

    public void setFullGc(boolean fullGc) {
        this.fullGc = fullGc;
    }

    public boolean isNumber() {
        return number;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    @Override
    public void save(Element element) {
        writeAttribute(element, "file", file);
        writeAttribute(element, "fullGc", fullGc);
        writeAttribute(element, "number", number);
    }

    @Override
    public void load(Element element) {
        // An attribute missing from the element keeps the field's current value. A fresh action
        // therefore loads file "", fullGc true and number false.
        file = readAttribute(element, "file", file);
        fullGc = readAttribute(element, "fullGc", fullGc);
        number = readAttribute(element, "number", number);
    }
}
