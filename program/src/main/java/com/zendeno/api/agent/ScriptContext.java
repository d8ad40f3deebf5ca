package com.zendeno.api.agent;

/**
 * Storage that the agent hands to every script invocation, so that scripts can keep values between
 * calls. One context is shared by all scripts of the agent.
 */
public interface ScriptContext {
    Object getObject(String key);

    /**
     * All scripts of the agent share the keys, so one script's put replaces another's value under
     * the same key.
     */
    void putObject(String key, Object value);
}
