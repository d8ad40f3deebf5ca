package com.zendeno.core.comm.params;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.io.Transferable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * What the session sends the agent when it connects: the session's configuration, from which the
 * agent takes its triggers, probes and telemetries, and whether its triggers are on.
 */
public class ConnectionParameters implements Transferable {
    private String config;
    private boolean triggers;
    private boolean reconnecting;
    /** The recordings that start with the session, sent after the parameters, or null. */
    protected Transferable recordings;

    /**
     * @param config the configuration file's text with the session, or null
     * @param triggers whether the session's triggers are enabled
     */
    public ConnectionParameters(String config, boolean triggers) {
        this.config = config;
        this.triggers = triggers;
    }

    /**
     * Parameters to be read.
     */
    public ConnectionParameters() {
    }

    public String getConfig() {
        return config;
    }

    public boolean getTriggers() {
        return triggers;
    }

    public Transferable getRecordings() {
        return recordings;
    }

    /**
     * Parameters sent again to an agent that has the session already.
     */
    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        // Read in the order write() sends: reconnecting, triggers, then the configuration's length
        // and bytes.
        reconnecting = input.readBoolean();
        triggers = input.readBoolean();
        int length = input.readInt();
        // A negative length means no configuration, and write() sends -1 for null. An empty
        // configuration goes as length 0 and reads back as an empty string, not null.
        if (length < 0) {
            config = null;
        } else {
            byte[] bytes = new byte[length];
            input.readFully(bytes);
            config = new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * The configuration goes as its length in bytes (-1 for none) and its UTF-8 bytes, as it may be
     * longer than a string of {@link java.io.DataOutput#writeUTF}.
     */
    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeBoolean(reconnecting);
        output.writeBoolean(triggers);
        if (config == null) {
            output.writeInt(-1);
        } else {
            // The length counts bytes, not characters. For example, three characters of which one
            // takes two UTF-8 bytes give a length of 4.
            byte[] bytes = config.getBytes(StandardCharsets.UTF_8);
            output.writeInt(bytes.length);
            output.write(bytes);
        }
    }
}
