package com.zendeno.common;

import com.zendeno.session.ProjectSettings;

/**
 * Where a script that the script editor edits runs; the editor hands it on to its dialogs.
 */
public interface ScriptContext extends ProjectSettings {
}
