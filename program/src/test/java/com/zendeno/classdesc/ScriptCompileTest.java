package com.zendeno.classdesc;

import com.welneria.common.code.JavaType;
import com.welneria.compiler.scripts.CompileException;
import com.zendeno.agent.scripts.EvalBooleanScript;
import com.zendeno.session.classdesc.ScriptDescription;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A view script (the heap walker's object filter) compiled as the GUI compiles it, and an
 * editor's check of a script that does not compile.
 */
class ScriptCompileTest {
    /**
     * The parameter list matches the heap walker's object filter, a script context and the object,
     * so `evaluate(context, object)` below takes them in that order.
     */
    private static ClassDescription filterScript() {
        return new ClassDescription(JavaType.EXPRESSION, List.of(MethodDescription.SCRIPT_CONTEXT, MethodDescription.OBJECT), new ArrayList<>())
            .withScriptClass(EvalBooleanScript.class);
    }

    @Test
    void viewScriptCompilesIntoTheNamedClass(@TempDir File classesDir) throws Exception {
        ClassPathCollector collector = new ClassPathCollector(ArrayList::new, classesDir);
        collector.collectWithName("object instanceof String && ((String) object).length() > 2", "__ZendeNo_ViewScript_1", filterScript(), "session");

        // the class file lies directly in the classes directory, where the session looks it up by name
        byte[] bytes = Files.readAllBytes(new File(classesDir, "__ZendeNo_ViewScript_1.class").toPath());
        // The parent is the test's loader, so `EvalBooleanScript` resolves to the same class the
        // test sees and the cast below succeeds.
        Class<?> scriptClass = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                // The binary name must be the one inside the class file, the `com.zendeno.agent`
                // package, even though the file lies flat in the classes directory; `defineClass`
                // rejects a differing name.
                return defineClass("com.zendeno.agent.__ZendeNo_ViewScript_1", bytes, 0, bytes.length);
            }
        }.define();
        EvalBooleanScript script = (EvalBooleanScript) scriptClass.getDeclaredConstructor().newInstance();
        // No script context is needed; "abc" has length 3 > 2, "ab" only 2.
        assertTrue(script.evaluate(null, "abc"));
        assertFalse(script.evaluate(null, "ab"));
    }

    @Test
    void editorCheckFailsOnAScriptThatDoesNotCompile() {
        // There is no classes directory and an empty class path, so only the check runs and no
        // class file is written.
        ClassPathCollector collector = new ClassPathCollector(ArrayList::new, null);
        collector.setClassPaths(List.of());
        CompileException e = assertThrows(CompileException.class,
            () -> collector.collect("object.length() > 2", new ScriptDescription("code.Completion", filterScript(), false), "session"));
        assertTrue(e.getMessage().contains("length"), e.getMessage());
    }
}
