package com.zendeno.session.classdesc;

import com.zendeno.classdesc.ScriptValue;

/**
 * The script of a session's class description, as the session's script editor panels edit it.
 */
public class ClassInfo extends ScriptValue {
}
