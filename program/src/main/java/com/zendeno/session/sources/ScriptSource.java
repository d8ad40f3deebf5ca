package com.zendeno.session.sources;

import com.welneria.compiler.scripts.CompileException;
import com.zendeno.session.scripting.CompileContext;

import java.io.IOException;

/**
 * Settings of a session that generate script sources when the session is launched.
 */
public interface ScriptSource {
    /**
     * Throws on I/O failure or when a generated script does not compile.
     */
    void generateScripts(CompileContext context) throws IOException, CompileException;
}
