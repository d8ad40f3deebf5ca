package com.zendeno.agent;

import com.zendeno.agent.probe.structures.InterceptionSpec;

/**
 * The per-thread services that probes use to enter and exit the methods that they add to the call
 * tree.
 */
public interface ProbeThreadManager {
    /**
     * @return the method ID to pass to {@link #exitInterceptionMethod}, 0 if nothing was entered
     */
    long enterInterceptionMethod(String name, int componentType);

    /**
     * Takes the method from a spec rather than a name; its result goes to exitInterceptionMethod
     * as with the name variant.
     */
    long enterInterceptionMethod(InterceptionSpec spec, int componentType);

    /**
     * @return whether the return value is non-null
     */
    boolean exitInterceptionMethod(long methodId, Object returnValue);
}
