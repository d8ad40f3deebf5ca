package com.zendeno.agent.util;

import com.zendeno.api.agent.probe.InterceptionMethod;

/**
 * A method that the native agent instruments for an interception: class, name and signature (in
 * internal form; a null class means every class, a null signature every signature), instrumentation
 * flags, and the callee class and interception ID that the instrumented code calls.
 */
public class InterceptionMethodImpl implements InterceptionMethod {
    protected String className;
    protected String methodName;
    protected String methodSignature;
    protected int flags;
    protected String handler;
    protected int[] argumentIndexes;
    private String calleeClass;
    private int interceptionId;

    public InterceptionMethodImpl(String className, String methodName, String methodSignature, int flags) {
        this.className = className;
        this.methodName = methodName;
        this.methodSignature = methodSignature;
        this.flags = flags;
    }

    /**
     * Brings the class name into internal form ("a/b/C"); returns this.
     */
    public InterceptionMethodImpl normalize() {
        // A null class stays null, which means every class; "com.a.B" becomes "com/a/B".
        if (className != null) {
            className = className.replace('.', '/');
        }
        return this;
    }

    /**
     * A method without a name cannot be instrumented and is left out.
     */
    public boolean isSkipped() {
        // A null name and an empty name count alike.
        return methodName == null || methodName.length() == 0;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMethodSignature() {
        return methodSignature;
    }

    public void setMethodSignature(String methodSignature) {
        this.methodSignature = methodSignature;
    }

    public int getFlags() {
        return flags;
    }

    public String getHandler() {
        // Null unless set through the builder.
        return handler;
    }

    public int[] getArgumentIndexes() {
        // Null unless set through the builder; the stored array itself is returned, not a copy.
        return argumentIndexes;
    }

    public String getCalleeClass() {
        return calleeClass;
    }

    public void setCalleeClass(String calleeClass) {
        this.calleeClass = calleeClass;
    }

    public int getInterceptionId() {
        return interceptionId;
    }

    public void setInterceptionId(int interceptionId) {
        this.interceptionId = interceptionId;
    }

    public String toString() {
        // A null class or signature prints as "null".
        return className + "." + methodName + methodSignature;
    }
}
