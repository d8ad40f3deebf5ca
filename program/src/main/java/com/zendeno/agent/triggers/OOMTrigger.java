package com.zendeno.agent.triggers;

import com.zendeno.agent.HprofDumper;
import com.zendeno.agent.triggers.actions.HprofHeapdumpAction;
import com.zendeno.agent.triggers.actions.TriggerAction;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs its actions when the JVM runs out of heap memory; the native agent, which learns of it
 * first, calls {@link #fire()}.
 */
public class OOMTrigger extends RuntimeTrigger {
    /**
     * Copy-on-write, so fire and prepareHeapDump can iterate while triggers are being constructed.
     */
    private static final List<OOMTrigger> triggers = new CopyOnWriteArrayList<OOMTrigger>();
    /**
     * True once the JVM accepted a prepared dump file; read and written only under the class lock.
     */
    private static boolean prepared;

    public OOMTrigger(XMLElement xmlElement) throws IOException {
        super(xmlElement);
        triggers.add(this);
        prepareHeapDump();
    }

    /**
     * The heap dump of the first enabled trigger that has one is written by the JVM when the heap
     * runs out, which needs no Java heap; none while no such trigger is on.
     */
    public static synchronized void prepareHeapDump() {
        String file = null;
        for (OOMTrigger trigger : triggers) {
            for (TriggerAction action : trigger.getActions()) {
                if (action instanceof HprofHeapdumpAction) {
                    // Only one file can be given to the JVM, so all other heap dump actions, and
                    // all those of disabled triggers, are cancelled.
                    if (file == null && trigger.isEnabled() && TriggerManager.globalEnabled) {
                        file = ((HprofHeapdumpAction) action).prepareForFullHeap();
                    } else {
                        ((HprofHeapdumpAction) action).cancelFullHeap();
                    }
                }
            }
        }
        // the JVM's setting is left as it is while no trigger has had a dump prepared
        if (file != null || prepared) {
            // Passing null after an earlier preparation updates the JVM's setting; prepared stays
            // true only when a file was passed and accepted.
            prepared = HprofDumper.getInstance().dumpOnOutOfMemory(file) && file != null;
        }
    }

    static void fire() {
        for (OOMTrigger trigger : triggers) {
            // The enabled state is read when the heap runs out, so a trigger that was disabled
            // later does not run.
            if (trigger.isEnabled() && TriggerManager.globalEnabled) {
                TriggerManager.executeActions(trigger.getActions(), true);
            }
        }
    }

    @Override
    protected void changeEnabled(boolean enabled) {
        // the enabled state is checked when the trigger fires, by the JVM for its heap dump
        prepareHeapDump();
    }
}
