package com.zendeno.core.session.heapdump.script;

/**
 * A script expression entered to run against the objects of a heap dump.
 */
public interface ScriptExpression {
}
