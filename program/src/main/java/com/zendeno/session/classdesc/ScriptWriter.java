package com.zendeno.session.classdesc;

import com.welneria.common.code.CodeException;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.session.SessionConfigDelegate;

import java.io.IOException;
import java.util.List;

/**
 * Where the scripts of a session's settings are written for a launch: the session they belong
 * to, its class path, and named blocks that say which settings a script comes from.
 */
public interface ScriptWriter {
    SessionConfigDelegate getConfig();

    /**
     * The class path that the written scripts compile with.
     */
    List<String> getClassPaths();

    /**
     * Names the settings that the scripts written until endBlock come from.
     */
    void startBlock(String name);

    void endBlock();

    /**
     * Writes the class of a script and returns its name, the prefix with a number of its own.
     */
    String addScript(String classNamePrefix, ClassDescription description, String script) throws IOException, CodeException;
}
