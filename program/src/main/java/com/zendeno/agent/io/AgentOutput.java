package com.zendeno.agent.io;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The output that {@link Transferable}s are written to, read back by an {@link AgentInput}.
 */
public interface AgentOutput extends DataOutput {
    void writeId(long id) throws IOException;

    /**
     * DataOutput declares no flush, so it is declared here for the output that is written to.
     */
    void flush() throws IOException;
}
