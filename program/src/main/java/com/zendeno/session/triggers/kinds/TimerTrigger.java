package com.zendeno.session.triggers.kinds;

import com.zendeno.session.triggers.Trigger;

import org.jdom2.Element;

/**
 * Fires once the time has passed since the JVM started, and with recurring again after each
 * further period. The unit is "s", "m" or "h".
 */
public class TimerTrigger extends Trigger {
    public static final String ELEMENT_NAME = "timer";

    /**
     * A new timer fires after one minute.
     */
    private int time = 1;
    private String unit = "m";
    private boolean recurring;

    public TimerTrigger() {
        super(ELEMENT_NAME);
    }

    public int getTime() {
        return time;
    }

    /**
     * Leaves the unit as it is; no unit value is checked here.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeAttribute(element, "time", time);
        writeAttribute(element, "unit", unit);
        writeAttribute(element, "recurring", recurring);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // A missing attribute keeps the current value, so the defaults of one minute and no
        // recurrence survive.
        time = readAttribute(element, "time", time);
        unit = readAttribute(element, "unit", unit);
        recurring = readAttribute(element, "recurring", recurring);
    }
}
