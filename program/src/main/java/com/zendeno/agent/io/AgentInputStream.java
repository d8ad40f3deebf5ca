package com.zendeno.agent.io;

import com.zendeno.agent.protocol.ProtocolInputStream;

import java.io.InputStream;

/**
 * An {@link AgentInput} over a stream, such as the connection to the agent or a file that it wrote.
 */
public class AgentInputStream extends ProtocolInputStream implements ResponseDataInput, AgentDataInput {

    /**
     * @param config the {@link AgentInput#getConfig()} of the input that the stream's data belongs to
     */
    public AgentInputStream(InputStream in, int config) {
        super(in);
        // The config is taken as the ID size, so IDs in this stream are read with the width of the
        // input that the data belongs to.
        setIdSize(config);
    }
}
