package com.zendeno.frontend.config.editor.script.action;

import com.welneria.common.code.JavaType;
import com.zendeno.classdesc.ClassDescription;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The script editor's history as saving fills it: per kind of script, latest first, each text
 * once, blank texts left out, at most HISTORY_SIZE kept.
 */
class ScriptHistoryTest {
    /**
     * A fresh description with the same return type finds the same history, as the lookup with
     * kind(JavaType.STRING) relies on.
     */
    private static ClassDescription kind(JavaType returnType) {
        return new ClassDescription(returnType, Collections.emptyList(), Collections.<String>emptyList());
    }

    @Test
    void savedScriptsComeBackLatestFirstPerKind() {
        ClassDescription strings = kind(JavaType.STRING);
        ClassDescription conditions = kind(JavaType.EXPRESSION);
        ScriptActions.run(new UpdateScriptAction(strings, "return \"a\";"));
        ScriptActions.run(new UpdateScriptAction(strings, "return \"b\";"));
        // Saving "a" again moves it to the front instead of keeping it twice.
        ScriptActions.run(new UpdateScriptAction(strings, "return \"a\";"));
        // A blank text is not kept.
        ScriptActions.run(new UpdateScriptAction(strings, "  "));
        assertEquals(Arrays.asList("return \"a\";", "return \"b\";"), ScriptActions.getHistory(kind(JavaType.STRING)));
        // Each kind of script has its own history.
        assertTrue(ScriptActions.getHistory(conditions).isEmpty());

        // HISTORY_SIZE + 5 saves: the oldest five are dropped, and the last one (i = HISTORY_SIZE
        // + 4) comes first.
        for (int i = 0; i < ScriptActions.HISTORY_SIZE + 5; i++) {
            ScriptActions.run(new UpdateScriptAction(conditions, "return " + i + " > 0;"));
        }
        assertEquals(ScriptActions.HISTORY_SIZE, ScriptActions.getHistory(conditions).size());
        assertEquals("return " + (ScriptActions.HISTORY_SIZE + 4) + " > 0;", ScriptActions.getHistory(conditions).get(0));
    }
}
