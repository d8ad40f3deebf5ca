package com.zendeno.classdesc;

import com.welneria.common.code.JavaType;
import com.welneria.core.util.TypeDescriptor;

import java.util.List;

/**
 * The signature of a script: the type it returns, the values it gets, and the class path that
 * their classes come from.
 */
public class ClassDescription {
    private final TypeDescriptor returnType;
    private final List<?> parameterTypes;
    private final List<String> classPath;

    public ClassDescription(TypeDescriptor returnType, List<?> parameterTypes, List<String> classPath) {
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
        this.classPath = classPath;
    }

    public ClassDescription(JavaType returnType, List<?> parameterTypes, List<String> classPath) {
        this(new TypeDescriptor(returnType.getTypeClass()), parameterTypes, classPath);
    }

    public TypeDescriptor getReturnType() {
        return returnType;
    }

    public List<?> getParameterTypes() {
        return parameterTypes;
    }

    public List<String> getClassPath() {
        return classPath;
    }

    /**
     * Equal for the same return type, values and class path.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClassDescription)) {
            return false;
        }
        ClassDescription other = (ClassDescription) o;
        return returnType.getName().equals(other.returnType.getName()) && parameterTypes.equals(other.parameterTypes)
            && classPath.equals(other.classPath);
    }

    @Override
    public int hashCode() {
        return returnType.getName().hashCode() * 31 + parameterTypes.hashCode();
    }
}
