package com.zendeno.api.agent.probe;

/**
 * The context handed to an {@link InterceptorProbe} for an intercepted call.
 */
public interface InterceptorContext extends ProbeContext {
}
