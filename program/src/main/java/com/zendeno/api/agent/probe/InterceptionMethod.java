package com.zendeno.api.agent.probe;

/**
 * A method that an {@link InterceptorProbe} intercepts. Class names may be given with dots or
 * slashes; a null signature matches every overload.
 */
public interface InterceptionMethod {
    String getClassName();

    String getMethodName();

    String getMethodSignature();
}
