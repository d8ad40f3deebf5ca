package com.zendeno.agent.probe.definition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method that a probe class declares for instrumentation, with the native agent's
 * instrumentation flags.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ProbeMethod {
    // The empty @Target lets this annotation appear only as a member value, such as inside
    // ProbeMethods.
    String name();

    int flags();

    ReturnKind returnKind() default ReturnKind.OBJECT;
}
