package com.zendeno.core.analysis;

import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.session.Command;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.File;
import java.io.IOException;

/**
 * What a session asks of the analysis of a heap dump: it answers the heap dump commands.
 */
public interface AnalysisProvider {
    /**
     * Answers a command for which isDeferred returned true. That command did not go on to the
     * agent.
     */
    ProfilingData execute(Command command, CommandArguments request) throws IOException;

    /**
     * Whether the command is answered later through {@link #execute}; otherwise its arguments are
     * prepared here and the command goes on to the agent.
     */
    boolean isDeferred(Command command, CommandArguments arguments);

    /**
     * Completes a response of the agent with what the analysis knows.
     */
    ProfilingData postProcess(ProfilingData response) throws IOException;

    /**
     * Stores the analysis in its directory and returns it.
     */
    File save() throws IOException;

    void close() throws IOException;

    File getDumpFile();

    int getHeapIdSize();
}
