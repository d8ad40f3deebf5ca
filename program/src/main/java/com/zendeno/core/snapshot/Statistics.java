package com.zendeno.core.snapshot;

/**
 * What a session has exchanged with the agent: bytes and commands sent, bytes and answers
 * received, at one moment.
 */
public class Statistics {
    private final long bytesSent;
    private final long bytesReceived;
    private final long packetsSent;
    private final long packetsReceived;

    /**
     * All four values are longs, so arguments given in the wrong order still compile. The order is
     * bytes sent, bytes received, commands sent, answers received.
     */
    public Statistics(long bytesSent, long bytesReceived, long packetsSent, long packetsReceived) {
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.packetsSent = packetsSent;
        this.packetsReceived = packetsReceived;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getPacketsSent() {
        return packetsSent;
    }

    public long getPacketsReceived() {
        return packetsReceived;
    }
}
