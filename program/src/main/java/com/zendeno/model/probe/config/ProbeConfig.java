package com.zendeno.model.probe.config;

import com.zendeno.classdesc.EntryHookValue;

/**
 * The method hooks of a probe configuration, as its hooks panel edits them: the scripts run on
 * method entry, on method exit and on an exception exit, each switched on by its check box.
 */
public class ProbeConfig {
    /**
     * Created once and never replaced; callers edit the returned hooks in place.
     */
    private final Hooks hooks = new Hooks();

    public Hooks getHooks() {
        return hooks;
    }

    /** The three hook scripts. */
    public static class Hooks {
        /**
         * Three separate values, so editing one hook never changes another.
         */
        private final EntryHookValue entryHook = new EntryHookValue();
        private final EntryHookValue exitHook = new EntryHookValue();
        private final EntryHookValue exceptionHook = new EntryHookValue();

        public EntryHookValue getEntryHook() {
            return entryHook;
        }

        public EntryHookValue getExitHook() {
            return exitHook;
        }

        public EntryHookValue getExceptionHook() {
            return exceptionHook;
        }
    }
}
