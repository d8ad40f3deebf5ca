package com.zendeno.model.probe.config;

import com.welneria.common.code.JavaType;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.classdesc.ScriptValue;

import java.util.Collections;
import java.util.List;

/**
 * The configuration of a script probe: its one script, as its script panel edits it.
 */
public class ScriptConfig {
    private final ScriptValue script = new ScriptValue();

    public ScriptValue getScript() {
        return script;
    }

    /**
     * The signature the script is edited against: the probe's context as its parameter, a value as
     * its result, its classes resolved against the given class path.
     */
    public static ClassDescription createClassDescription(List<String> classPath) {
        // A new description on each call, with the probe's context as its only parameter.
        return new ClassDescription(JavaType.DEFAULT, Collections.singletonList(MethodDescription.CONTEXT), classPath).build();
    }
}
