package com.zendeno.session.classdesc;

import com.welneria.editor.compiler.Model;
import com.zendeno.classdesc.ClassDescription;

/**
 * What a script editor edits: a script of a signature, under the key of its completions; the
 * editor compiles the code against the signature (ClassPathCollector.collect). The flag is
 * carried as the editor gives it.
 */
public class ScriptDescription implements Model {
    private final String key;
    private final ClassDescription classDescription;
    private final boolean flag;

    /**
     * The key, the description and the flag are set once here, and no method changes them
     * afterwards.
     */
    public ScriptDescription(String key, ClassDescription classDescription, boolean flag) {
        this.key = key;
        this.classDescription = classDescription;
        this.flag = flag;
    }

    public ClassDescription getClassDescription() {
        return classDescription;
    }
}
