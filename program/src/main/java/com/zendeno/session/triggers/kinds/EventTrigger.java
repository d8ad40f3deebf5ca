package com.zendeno.session.triggers.kinds;

import com.zendeno.session.triggers.Trigger;

import java.util.Arrays;
import java.util.List;

/**
 * Fires on an event of the JVM, named by its element: its start ("jvmStart"), its end
 * ("jvmStop") or an out-of-memory error ("oom").
 */
public class EventTrigger extends Trigger {
    /**
     * Fixed-size list: add and remove throw.
     */
    public static final List<String> EVENTS = Arrays.asList("jvmStart", "jvmStop", "oom");

    public EventTrigger(String event) {
        super(event);
    }

    /**
     * Exact, case-sensitive match against EVENTS.
     */
    public static boolean isEvent(String elementName) {
        return EVENTS.contains(elementName);
    }
}
