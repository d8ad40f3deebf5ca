package com.zendeno.core.model;

/**
 * A method of the profiled JVM: its id in call trees, its class, name and signature.
 */
public class MethodInfo {
    private final Long id;
    private final ClassDescriptor classDescriptor;
    private final String methodName;
    private final String methodSignature;

    public MethodInfo(Long id, ClassDescriptor classDescriptor, String methodName, String methodSignature) {
        this.id = id;
        this.classDescriptor = classDescriptor;
        this.methodName = methodName;
        this.methodSignature = methodSignature;
    }

    public Long getId() {
        return id;
    }

    public ClassDescriptor getClassDescriptor() {
        return classDescriptor;
    }

    public ClassDescriptor getClassInfo() {
        return classDescriptor;
    }

    public ClassDescriptor getDeclaringClass() {
        return classDescriptor;
    }

    public String getClassName() {
        return classDescriptor == null ? null : classDescriptor.getClassName();
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMethodSignature() {
        return methodSignature;
    }

    /**
     * Whether the method is written in its class, not a body the compiler generated for a lambda.
     */
    public boolean isExplicit() {
        return methodName != null && !methodName.startsWith("lambda$");
    }

    @Override
    public String toString() {
        return methodName;
    }
}
