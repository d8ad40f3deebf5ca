package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs its actions after the configured time ({@code time} and {@code unit}: h, m or s) and, if
 * {@code recurring} is set, again after each further period, while it and all triggers are
 * enabled.
 */
public class TimerTrigger extends RuntimeTrigger {
    /**
     * One timer thread, shared by all timer triggers and created on first use.
     */
    private static Timer timer;

    public TimerTrigger(XMLElement xmlElement) throws IOException {
        super(xmlElement);
        int time = xmlElement.getIntAttribute("time", -1);
        // A missing time reads as -1 and is rejected, just like zero.
        if (time <= 0) {
            throw new IOException("Timer trigger without a positive time");
        }
        long millis = TriggerManager.getTimeMillis(time, xmlElement.getStringAttribute("unit", "s"));
        TimerTask task = new TimerTask() {
            public void run() {
                // Checked at every run, so disabling pauses the trigger without cancelling its
                // task.
                if (isEnabled() && TriggerManager.globalEnabled) {
                    TriggerManager.executeActions(getActions());
                }
            }
        };
        if (readBooleanValue(xmlElement, "recurring")) {
            // The first run comes after one period, then one every period, with fixed delay.
            getTimer().schedule(task, millis, millis);
        } else {
            getTimer().schedule(task, millis);
        }
    }

    private static synchronized Timer getTimer() {
        if (timer == null) {
            // A daemon thread, so it does not keep the JVM alive.
            timer = new Timer("_zendeno_trigger_timer", true);
        }
        return timer;
    }

    @Override
    protected void changeEnabled(boolean enabled) {
        // the enabled state is checked each time the timer fires
    }
}
