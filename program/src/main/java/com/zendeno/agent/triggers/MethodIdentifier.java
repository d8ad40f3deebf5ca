/*
 * Value object naming a method by class, method name and signature, with the class name stored in
 * slash form, so "java.lang.String" becomes "java/lang/String". equals and hashCode use all three
 * fields, which lets instances serve as map or set keys.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

/**
 * Identifies a method by class name, method name and method signature.
 */
public class MethodIdentifier {
    private String className;
    private String methodName;
    private String signature;

    public MethodIdentifier(XMLElement xmlElement) {
        className = xmlElement.getStringAttribute("className").replace('.', '/');
        methodName = xmlElement.getStringAttribute("methodName");
        signature = xmlElement.getStringAttribute("signature");
    }

    public MethodIdentifier() {
    }

    public MethodIdentifier(String className, String methodName, String signature) {
        this.className = className.replace('.', '/');
        this.methodName = methodName;
        this.signature = signature;
    }

    public MethodIdentifier(MethodIdentifier other) {
        this.className = other.className;
        this.methodName = other.methodName;
        this.signature = other.signature;
    }

    /**
     * Reuses this instance in place and, unlike the constructors, stores className exactly as
     * given without replacing dots, so callers must pass the slash form for it to equal
     * constructed identifiers. Do not reinitialize an instance while it is a key in a hash
     * structure, because its hash code would change.
     */
    public void init(String className, String methodName, String signature) {
        this.className = className;
        this.methodName = methodName;
        this.signature = signature;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object other) {
        // className may be null, but methodName and signature must be non-null, because equals and
        // hashCode call methods on them directly.
        MethodIdentifier o = (MethodIdentifier) other;

        if (className != null ? !className.equals(o.className) : o.className != null) return false;
        if (!methodName.equals(o.methodName)) return false;
        if (!signature.equals(o.signature)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = className != null ? className.hashCode() : 0;
        result = 31 * result + methodName.hashCode();
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MethodIdentifier{" +
            "className='" + className + '\'' +
            ", methodName='" + methodName + '\'' +
            ", signature='" + signature + '\'' +
            '}';
    }
}
