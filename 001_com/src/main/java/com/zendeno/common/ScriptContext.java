package com.zendeno.common;

/**
 * Where a script that the script editor edits runs; the editor hands it on to its dialogs.
 */
public interface ScriptContext {
}
