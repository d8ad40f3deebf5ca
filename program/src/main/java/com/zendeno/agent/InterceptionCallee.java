package com.zendeno.agent;

import com.zendeno.agent.util.InterceptionMethodImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the methods that the native agent instruments for interceptions (probes, triggers) and
 * whether intercepted calls are passed on.
 */
public class InterceptionCallee {
    private static volatile boolean interceptionRecording = false;
    /**
     * The array is replaced whole and never changed in place, so a reader always sees a complete
     * set.
     */
    private static volatile InterceptionMethodImpl[] interceptionMethods = new InterceptionMethodImpl[0];

    /**
     * Hands the methods to the native agent, which instruments the classes that declare them.
     */
    private static native void registerInterceptions0(InterceptionMethodImpl[] methods, boolean retransform);

    private InterceptionCallee() {
    }

    public static void setInterceptionRecording(boolean enabled) {
        interceptionRecording = enabled;
    }

    public static boolean isInterceptionRecording() {
        return interceptionRecording;
    }

    /**
     * Registers the methods of some interceptions; they replace the methods registered earlier for
     * the same interception IDs.
     *
     * @param retransform whether classes that are loaded already are instrumented again
     */
    public static synchronized void registerInterceptions(InterceptionMethodImpl[] methods, boolean retransform) {
        Set<Integer> ids = new HashSet<Integer>();
        for (InterceptionMethodImpl method : methods) {
            // Earlier methods with these IDs are dropped and the new ones appended, e.g. {1a, 2a}
            // plus {2b, 3b} gives {1a, 2b, 3b}.
            ids.add(method.getInterceptionId());
        }
        List<InterceptionMethodImpl> all = new ArrayList<InterceptionMethodImpl>();
        for (InterceptionMethodImpl method : interceptionMethods) {
            if (!ids.contains(method.getInterceptionId())) {
                all.add(method);
            }
        }
        for (InterceptionMethodImpl method : methods) {
            all.add(method);
        }
        interceptionMethods = all.toArray(new InterceptionMethodImpl[all.size()]);
        // The native agent always gets the full set, not only the new methods.
        registerInterceptions0(interceptionMethods, retransform);
    }

    public static InterceptionMethodImpl[] getInterceptionMethods() {
        return interceptionMethods;
    }
}
