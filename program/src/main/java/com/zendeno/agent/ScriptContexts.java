package com.zendeno.agent;

import com.zendeno.api.agent.ScriptContext;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The script context that all scripts of the agent share.
 */
public class ScriptContexts {
    private static final ScriptContext CONTEXT = new ScriptContext() {
        // A concurrent map, because scripts on any thread share this one context.
        private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

        public Object getObject(String key) {
            return values.get(key);
        }

        public void putObject(String key, Object value) {
            // ConcurrentHashMap holds no null values, so storing null removes the key; getObject
            // then returns null, as for a key never set.
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    };

    private ScriptContexts() {
    }

    public static ScriptContext getScriptContext() {
        return CONTEXT;
    }

    /**
     * All three getters return the same single context, so values put through one are seen through
     * the others.
     */
    public static ScriptContext getContext() {
        return CONTEXT;
    }

    public static ScriptContext current() {
        return CONTEXT;
    }
}
