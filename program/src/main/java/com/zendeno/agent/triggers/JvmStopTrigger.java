/*
 * Runs the trigger's actions when the JVM shuts down. The constructor registers a shutdown hook,
 * and the hook checks isEnabled only at that moment, so changeEnabled has nothing to do.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;

/**
 * The JVM shut down trigger.
 */
public class JvmStopTrigger extends RuntimeTrigger {
    public JvmStopTrigger(XMLElement xmlElement) throws IOException {
        super(xmlElement);
        // Each instance adds its own hook, and addShutdownHook throws IllegalStateException if
        // shutdown has already begun.
        Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }

    @Override
    protected void changeEnabled(boolean enabled) {
        // the enabled state is checked when the JVM shuts down
    }

    private class ShutdownThread extends Thread {
        private ShutdownThread() {
            super("_zendeno_trigger_shutdown");
        }

        @Override
        public void run() {
            if (isEnabled()) {
                TriggerManager.executeActions(getActions(), true);
            }
        }
    }
}
