package com.zendeno.integrations.protocol;

/**
 * Sent by ZendeNo: the IDE shows the source or the bytecode of a class or method.
 */
public class NavigationRequest extends AbstractRequest {

    private final String className;
    private final String packageName;
    private final String methodName;
    private final String[] parameterTypes;
    private final String methodSignature;
    private final String profilingRequestId;
    private final boolean bytecode;

    /**
     * @param aClassName          the class name without its package
     * @param aMethodName         the method name, or null to show the class
     * @param aParameterTypes     the method's parameter types as written in source, or null
     * @param aMethodSignature    the method's JVM signature, or null
     * @param aProfilingRequestId the id of the profiling request whose session the class belongs to
     * @param aBytecode           whether the bytecode is shown instead of the source
     */
    public NavigationRequest(String aClassName, String aPackageName, String aMethodName, String[] aParameterTypes,
                             String aMethodSignature, String aProfilingRequestId, boolean aBytecode) {
        // Nothing is checked here; nulls pass through as the parameters allow.
        className = aClassName;
        packageName = aPackageName;
        // A null method name means the class itself is shown.
        methodName = aMethodName;
        parameterTypes = aParameterTypes;
        methodSignature = aMethodSignature;
        // The id of the profiling request, from getId(), whose session the class belongs to.
        profilingRequestId = aProfilingRequestId;
        bytecode = aBytecode;
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String[] getParameterTypes() {
        // The stored array itself, null when the sender gave none.
        return parameterTypes;
    }

    public String getProfilingRequestId() {
        return profilingRequestId;
    }

    public boolean isBytecode() {
        // Whether the bytecode is shown instead of the source.
        return bytecode;
    }
}
