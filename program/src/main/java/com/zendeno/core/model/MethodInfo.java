package com.zendeno.core.model;

import com.zendeno.api.platform.util.SignatureParser;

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

    /**
     * A method that stands for no method of the JVM, such as the entry for all methods of a
     * method chooser.
     */
    public MethodInfo() {
        // With everything null, getClassName gives null, isNonJavaMethod is true and isExplicit is
        // false.
        this(null, null, null, null);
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
     * The method's name and parameter types, such as {@code compute(int, java.lang.String[])}.
     */
    public String getDescription() {
        return methodName + SignatureParser.getVerboseArguments(methodSignature);
    }

    /**
     * Whether the method is written in its class, not a body the compiler generated for a lambda.
     */
    public boolean isExplicit() {
        // javac names lambda bodies lambda$ followed by the enclosing method and a number, e.g.
        // lambda$main$0; a null name also counts as not explicit.
        return methodName != null && !methodName.startsWith("lambda$");
    }

    /**
     * Whether the method stands for no Java method: the entry that names no class, or a JavaScript
     * function split into the call tree.
     */
    public boolean isNonJavaMethod() {
        // The null check comes first, so the kind is never read from a missing class.
        return classDescriptor == null || classDescriptor.getKind() == ClassKind.SPLIT_JAVA_SCRIPT;
    }

    /**
     * Whether the method is one of the profiler's entries (split, payload, JSP ...) whose class
     * carries a marker kind.
     */
    public boolean isMarkerMethod() {
        // A method without a class carries no marker.
        return classDescriptor != null && classDescriptor.hasMarker();
    }

    /**
     * The name the method is shown under where it has one of its own: a method that stands for no
     * Java method (a JavaScript function ...) by its name; null for a Java method, which is written
     * from its class and signature.
     */
    public String getDisplayName() {
        return isNonJavaMethod() ? methodName : null;
    }

    /**
     * Whether no CPU data were recorded for the method: its class is an unrecorded entry.
     */
    public boolean hasNoCpuData() {
        // A method without a class counts as having CPU data.
        return classDescriptor != null && classDescriptor.getKind() == ClassKind.UNRECORDED;
    }

    @Override
    public String toString() {
        // Null for the method that stands for no method.
        return methodName;
    }
}
