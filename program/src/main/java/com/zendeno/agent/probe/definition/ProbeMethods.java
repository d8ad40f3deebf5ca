package com.zendeno.agent.probe.definition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The methods that a probe class declares for instrumentation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProbeMethods {
    /**
     * Retention is RUNTIME so these can be read from the probe class while it runs.
     */
    ProbeMethod[] methods();
}
