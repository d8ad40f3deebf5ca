package com.zendeno.agent.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what a {@link ProtocolOutputStream} wrote. Ids are 8 bytes wide until {@link #setIdSize}
 * says otherwise; 4-byte ids are unsigned.
 */
public class ProtocolInputStream extends DataInputStream implements AgentDataReader {
    /**
     * Must match the idSize of the writing ProtocolOutputStream, or every later value is misread.
     */
    private int idSize = 8;

    public ProtocolInputStream(InputStream in) {
        super(in);
    }

    public void setIdSize(int idSize) {
        this.idSize = idSize;
    }

    /**
     * The id size, which a stream over more data of the same agent is made with.
     */
    @Override
    public int getConfig() {
        return idSize;
    }

    @Override
    public long readId() throws IOException {
        // The mask keeps 4-byte ids unsigned: bytes FF FF FF FF read as 4294967295, not -1.
        return idSize == 4 ? readInt() & 0xFFFFFFFFL : readLong();
    }

    @Override
    public long readAddress() throws IOException {
        return readId();
    }

    /**
     * A long in groups of 7 bits, the lowest first; a set high bit means that another group
     * follows.
     */
    @Override
    public long readCompactLong() throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = readUnsignedByte();
            // Example: bytes AC 02 give 0x2C plus 2 shifted by 7, that is 300.
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /**
     * An unsigned big-endian number of the given count of bytes.
     */
    @Override
    public long readBytesAsLong(int count) throws IOException {
        long value = 0;
        for (int i = 0; i < count; i++) {
            // Example: count 2 and bytes 01 02 give 258; count 0 gives 0.
            value = (value << 8) | readUnsignedByte();
        }
        return value;
    }
}
