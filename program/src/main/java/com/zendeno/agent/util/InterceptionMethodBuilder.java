package com.zendeno.agent.util;

/**
 * Declares an interception method in a probe's list: the handler names the probe method that the
 * call is routed to, the argument indexes the arguments that are passed on.
 */
public class InterceptionMethodBuilder extends InterceptionMethodImpl {

    /**
     * A method of any class.
     */
    public InterceptionMethodBuilder(String methodName, String methodSignature, int flags) {
        // A null class name means the method is matched in every class.
        super(null, methodName, methodSignature, flags);
    }

    public InterceptionMethodBuilder(String className, String methodName, String methodSignature, int flags) {
        super(className, methodName, methodSignature, flags);
    }

    public InterceptionMethodBuilder withHandler(String handler) {
        // Returns this so that the calls chain.
        this.handler = handler;
        return this;
    }

    public InterceptionMethodBuilder withArgumentIndexes(int[] argumentIndexes) {
        // The array is stored as given, not copied.
        this.argumentIndexes = argumentIndexes;
        return this;
    }
}
