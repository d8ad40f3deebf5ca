package com.zendeno.agent.util;

/**
 * A script that the GUI compiled and the agent loads from the configuration; the arguments are
 * the script context followed by the values of the call that runs the script.
 */
public interface Script {
    /**
     * arguments[0] is the script context, and the call's values follow from index 1.
     */
    Object evaluate(Object[] arguments) throws Exception;
}
