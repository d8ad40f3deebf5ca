package com.zendeno.agent.probe.definition;

/**
 * What an intercepted method returns, which decides how its exit is instrumented.
 */
public enum ReturnKind {
    /**
     * OBJECT is the default in ProbeMethod; VOID must be set explicitly.
     */
    VOID,
    OBJECT
}
