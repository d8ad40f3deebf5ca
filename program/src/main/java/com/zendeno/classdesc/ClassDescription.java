package com.zendeno.classdesc;

import com.welneria.common.code.CodeException;
import com.welneria.common.code.JavaType;
import com.welneria.compiler.scripts.ScriptBuilder;
import com.welneria.compiler.scripts.ScriptCode;
import com.zendeno.agent.util.Script;
import com.zendeno.api.agent.ScriptContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The signature of a script: the type it returns, the values it gets (MethodDescriptions, or
 * TypeDescriptions of a described method's parameters), and the class path that their classes
 * come from. A script is compiled into a class with an {@code eval} method of this signature,
 * whose body is the script, and which implements the interface the agent calls the script
 * through: the script class, the classes of a script builder, which writes their methods, or
 * else {@link Script}.
 */
public class ClassDescription {
    /**
     * Matches return as a whole word anywhere in the body, in strings and comments too; a match
     * keeps the body from being wrapped in a return statement.
     */
    private static final Pattern RETURN = Pattern.compile("\\breturn\\b");

    private final JavaType returnType;
    private final List<?> parameterTypes;
    private final List<String> classPath;
    private Class<?> scriptClass;
    private ScriptBuilder scriptBuilder;
    /**
     * Null until build() runs; getMethodDescriptions builds on first use.
     */
    private List<MethodDescription> methodDescriptions;

    public ClassDescription(JavaType returnType, List<?> parameterTypes, List<String> classPath) {
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
        this.classPath = classPath;
    }

    public JavaType getReturnType() {
        return returnType;
    }

    /**
     * The value the script returns, as the script editor sums the script up.
     */
    public MethodDescription getSummary() {
        return new MethodDescription(returnType);
    }

    public List<?> getParameterTypes() {
        return parameterTypes;
    }

    public List<String> getClassPath() {
        return classPath;
    }

    /**
     * Sets the field on this object and returns it; no copy is made.
     */
    public ClassDescription withScriptClass(Class<?> scriptClass) {
        this.scriptClass = scriptClass;
        return this;
    }

    /**
     * A script builder wins over the script class in createSource.
     */
    public ClassDescription setScriptBuilder(ScriptBuilder scriptBuilder) {
        this.scriptBuilder = scriptBuilder;
        return this;
    }

    /**
     * Fixes the parameters of the script, each under a name of its own: a name that is taken
     * already gets a number.
     */
    public ClassDescription build() {
        List<MethodDescription> descriptions = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Object parameter : parameterTypes) {
            // Each element must be a TypeDescription, JavaType or MethodDescription; anything else
            // fails with ClassCastException.
            MethodDescription description = parameter instanceof TypeDescription ? ((TypeDescription) parameter).toDescription()
                : parameter instanceof JavaType ? new MethodDescription((JavaType) parameter) : (MethodDescription) parameter;
            String name = description.getName();
            // Three values named count become count, count2 and count3; a number already taken is
            // skipped.
            for (int i = 2; !names.add(name); i++) {
                name = description.getName() + i;
            }
            // Renames only when the name changed, so unique names keep their original description.
            descriptions.add(name.equals(description.getName()) ? description : description.rename(name));
        }
        methodDescriptions = descriptions;
        return this;
    }

    public List<MethodDescription> getMethodDescriptions() {
        if (methodDescriptions == null) build();
        return methodDescriptions;
    }

    /**
     * The source of the class that runs the script. A script that returns a value may be an
     * expression, written without a closing semicolon, which is returned. The script context is
     * known by its simple name.
     *
     * @throws CodeException if a method of the script class takes other values than the script
     */
    public String createSource(String packageName, String className, String script) throws CodeException {
        List<MethodDescription> parameters = getMethodDescriptions();
        List<JavaType> types = new ArrayList<>();
        // Without a builder there is one interface: the script class, or Script if none was set.
        Class<?>[] interfaces = scriptBuilder != null ? scriptBuilder.getScriptClasses()
            : new Class<?>[] {scriptClass != null ? scriptClass : Script.class};
        StringBuilder source = new StringBuilder("package ").append(packageName).append(";\n\nimport ")
            .append(ScriptContext.class.getName()).append(";\n\npublic class ").append(className).append(" implements ");
        for (int i = 0; i < interfaces.length; i++) {
            source.append(i > 0 ? ", " : "").append(interfaces[i].getName());
        }
        source.append(" {\n  public ").append(returnType.getTypeName()).append(" eval(");
        for (MethodDescription parameter : parameters) {
            // types is filled after each append, so its emptiness marks the first parameter.
            source.append(types.isEmpty() ? "" : ", ").append(parameter.getType().getTypeName()).append(' ').append(parameter.getName());
            types.add(parameter.getType());
        }
        source.append(") throws Exception {\n");
        String body = script.trim();
        // A void script never gets a return added.
        boolean returnsValue = returnType.getTypeClass() != void.class;
        boolean returns = RETURN.matcher(body).find();
        // Example: return type int and script "a + b" give "return a + b;"; a body ending in ';'
        // or '}' is copied as it is.
        if (returnsValue && !returns && !body.endsWith(";") && !body.endsWith("}")) {
            source.append("    return ").append(body).append(";\n");
        } else {
            source.append(body).append('\n');
            if (returnsValue && !returns) source.append("    return null;\n");
        }
        source.append("  }\n");
        if (scriptBuilder != null) {
            scriptBuilder.appendEnterMethods(source, packageName, returnType, types);
        } else {
            // Bridges only the abstract methods of the interface; default and static methods are
            // left alone.
            for (Method method : interfaces[0].getMethods()) {
                if (Modifier.isAbstract(method.getModifiers())) appendBridge(source, method, types, returnsValue);
            }
        }
        return source.append("}\n").toString();
    }

    /**
     * The method of the script class, calling eval with its arguments in order, or with the
     * elements of its only argument, an array of all values.
     */
    private static void appendBridge(StringBuilder source, Method method, List<JavaType> types, boolean evalReturnsValue) throws CodeException {
        Class<?>[] argumentTypes = method.getParameterTypes();
        // The array form applies only when the counts differ and the method takes one Object[]; a
        // script of one value under a method of one Object[] gets the array itself.
        boolean array = argumentTypes.length != types.size() && argumentTypes.length == 1 && argumentTypes[0] == Object[].class;
        if (argumentTypes.length != types.size() && !array) {
            throw new CodeException("The script takes " + types.size() + " values, " + method + " hands " + argumentTypes.length);
        }
        source.append("  public ").append(method.getReturnType().getCanonicalName()).append(' ').append(method.getName()).append('(');
        for (int i = 0; i < argumentTypes.length; i++) {
            source.append(i > 0 ? ", " : "").append(argumentTypes[i].getCanonicalName()).append(" a").append(i);
        }
        source.append(") throws Exception {\n    ");
        boolean returnsValue = method.getReturnType() != void.class;
        // Returns eval's value only when both the bridge and eval have one; a bridge over a void
        // eval returns null.
        if (returnsValue && evalReturnsValue) source.append("return ");
        source.append("eval(");
        for (int i = 0; i < types.size(); i++) {
            if (i > 0) source.append(", ");
            ScriptCode.appendArgument(source, types.get(i), array ? "a0[" + i + "]" : "a" + i);
        }
        source.append(");\n");
        if (returnsValue && !evalReturnsValue) source.append("    return null;\n");
        source.append("  }\n");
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
        // Return types compare by name, so two JavaType objects for the same type count as equal.
        return returnType.getTypeName().equals(other.returnType.getTypeName()) && parameterTypes.equals(other.parameterTypes)
            && classPath.equals(other.classPath);
    }

    @Override
    public int hashCode() {
        // Leaves the class path out; equal objects still hash alike, with more collisions.
        return returnType.getTypeName().hashCode() * 31 + parameterTypes.hashCode();
    }
}
