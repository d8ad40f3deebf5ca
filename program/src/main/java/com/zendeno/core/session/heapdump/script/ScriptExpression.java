package com.zendeno.core.session.heapdump.script;

import com.zendeno.agent.protocol.CommandArguments;

/**
 * A script expression entered to run against the objects of a heap dump, sent as the arguments of
 * HEAP_DUMP_EVAL_STRING_EXPRESSION. The heap analyzer reads these arguments as a
 * {@link com.zendeno.core.command.request.heap.StringExpressionRequest} (the object's id and the
 * script), which is its implementation.
 */
public interface ScriptExpression extends CommandArguments {
}
