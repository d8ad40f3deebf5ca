package com.zendeno.attach.jmx;

import java.util.Arrays;

/**
 * The arguments of an MBean operation with the names of their types, as MBeanServerConnection.invoke takes them.
 */
public class InvocationParams {
    /**
     * For operations without arguments; both arrays are empty.
     */
    public static final InvocationParams EMPTY = new InvocationParams(new Object[0], new Class[0]);

    private final Object[] params;
    private final String[] signature;

    /**
     * One String argument, with the signature java.lang.String.
     */
    public InvocationParams(String param) {
        this(param, String.class);
    }

    public InvocationParams(Object param, Class<?> type) {
        this(new Object[] {param}, new Class[] {type});
    }

    public InvocationParams(Object[] params, Class<?>[] types) {
        this.params = params;
        signature = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            // Class.getName gives the names JMX expects: "java.lang.String", "boolean" for
            // boolean.class, "[I" for int[].
            signature[i] = types[i].getName();
        }
    }

    /**
     * Takes type names as they are, for withParam, whose type comes as a name.
     */
    private InvocationParams(Object[] params, String[] signature) {
        this.params = params;
        this.signature = signature;
    }

    /**
     * The arguments themselves, not a copy: a caller may set them before each invocation.
     */
    public Object[] getParams() {
        return params;
    }

    public String[] getSignature() {
        return signature;
    }

    /**
     * These arguments and one more; this object stays as it is.
     */
    public InvocationParams withParam(Object param, String type) {
        // Example: two arguments plus one give arrays of three, the new one last.
        Object[] newParams = Arrays.copyOf(params, params.length + 1);
        String[] newSignature = Arrays.copyOf(signature, signature.length + 1);
        newParams[params.length] = param;
        newSignature[signature.length] = type;
        return new InvocationParams(newParams, newSignature);
    }
}
