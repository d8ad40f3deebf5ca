package com.zendeno.core.protocol.commands;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;

import java.io.IOException;

/**
 * Starts or stops the tracking of a probe's hot spots or control objects, which the agent hands to
 * {@code Agent.setProbeTracking}.
 */
public class TrackingCommand implements CommandArguments {
    private String probeName;
    private TrackingInfo trackingInfo;
    private boolean start;

    /**
     * For read, which fills every field from the stream.
     */
    public TrackingCommand() {
    }

    public TrackingCommand(String probeName, TrackingInfo trackingInfo, boolean start) {
        this.probeName = probeName;
        this.trackingInfo = trackingInfo;
        this.start = start;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The order is name, descriptions, object type, value type, start flag, and read must
        // match it; the version is not used.
        output.writeUTF(probeName);
        String[] descriptions = trackingInfo.getDescriptions();
        output.writeInt(descriptions.length);
        for (String description : descriptions) {
            output.writeUTF(description);
        }
        // Enum ordinals travel as one byte each, so reordering ProbeObjectType or ProbeValueType
        // changes what sent values mean.
        output.writeByte(trackingInfo.getObjectType().ordinal());
        output.writeByte(trackingInfo.getValueType().ordinal());
        output.writeBoolean(start);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        probeName = input.readUTF();
        // A negative count throws NegativeArraySizeException.
        String[] descriptions = new String[input.readInt()];
        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = input.readUTF();
        }
        // A byte outside the enum range throws ArrayIndexOutOfBoundsException.
        trackingInfo = new TrackingInfo(descriptions, ProbeObjectType.values()[input.readByte()],
                ProbeValueType.values()[input.readByte()]);
        start = input.readBoolean();
    }
}
