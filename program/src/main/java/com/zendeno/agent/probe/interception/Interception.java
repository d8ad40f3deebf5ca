package com.zendeno.agent.probe.interception;

import com.zendeno.api.agent.probe.InterceptionMethod;

import java.util.List;

/**
 * An interception with its ID and the methods that it intercepts. The instrumented code calls the
 * callee class that {@link #getCalleeClassName} names with the ID, and the callee finds the
 * interception in the probe registry.
 */
public abstract class Interception extends BaseInterception {
    private static final String CALLEE_CLASS = "Callee";

    private int id;

    protected Interception(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the intercepted methods, or null if there are none
     */
    public abstract InterceptionMethod[] getInterceptionMethods();

    public String getCalleeClassName(String prefix) {
        // For the prefix "p." this gives "p.Callee", so all interceptions with the same prefix
        // share one callee class.
        return prefix + CALLEE_CLASS;
    }

    /**
     * Loads and initializes the callee classes of the interceptions, so that no instrumented call
     * has to load them.
     */
    public static void initCallees(List<? extends Interception> interceptions, String prefix) {
        // Interceptions can share a callee class, and each class is loaded only once.
        java.util.Set<String> done = new java.util.HashSet<String>();
        for (Interception interception : interceptions) {
            String name = interception.getCalleeClassName(prefix);
            if (done.add(name)) {
                try {
                    // Passing true runs the static initializer now, through the loader of this
                    // class.
                    Class.forName(name, true, Interception.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    // A missing callee stops initialization because instrumented calls could not
                    // reach it.
                    throw new IllegalStateException("Callee class " + name + " is missing", e);
                }
            }
        }
    }
}
