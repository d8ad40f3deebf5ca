package com.zendeno.agent.protocol;

import com.zendeno.agent.io.AgentDataOutput;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the values that a {@link ProtocolInputStream} reads. Ids are 8 bytes wide until
 * {@link #setIdSize} says otherwise.
 */
public class ProtocolOutputStream extends DataOutputStream implements AgentDataWriter, AgentDataOutput {
    /**
     * Must equal the reader's id size; both default to 8.
     */
    private int idSize = 8;

    public ProtocolOutputStream(OutputStream out) {
        super(out);
    }

    public void setIdSize(int idSize) {
        this.idSize = idSize;
    }

    @Override
    public void writeId(long id) throws IOException {
        if (idSize == 4) {
            // The cast keeps the low 32 bits; the reader restores them unsigned, so ids up to
            // 0xFFFFFFFF round-trip.
            writeInt((int) id);
        } else {
            writeLong(id);
        }
    }

    @Override
    public void writeAddress(long address) throws IOException {
        writeId(address);
    }
}
