package com.zendeno.core.comm.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * The heap walker's request for a heap dump: whether a full garbage collection runs first, whether
 * the dump is analyzed in detail, whether primitive values and references are recorded, and
 * whether a new dump is taken rather than the last one shown again; then the reference kinds whose
 * referents the full GC keeps.
 */
public class HeapDumpRequest implements CommandArguments {
    /**
     * Bit flags, each a distinct power of two, so kinds combine with |, and a new kind needs the
     * next free bit (16). For example, soft and weak together are 3.
     */
    public static final int SOFT_REFERENCES = 1;
    public static final int WEAK_REFERENCES = 2;
    public static final int PHANTOM_REFERENCES = 4;
    public static final int FINALIZER_REFERENCES = 8;

    private boolean fullGc;
    private boolean detailed;
    private boolean recordPrimitives;
    private boolean recordReferences;
    private boolean newHeapDump;
    private int referenceOption;

    public HeapDumpRequest() {
    }

    /**
     * Leaves referenceOption at 0, so no reference kinds are set unless setReferenceOption is
     * called.
     */
    public HeapDumpRequest(boolean fullGc, boolean detailed, boolean recordPrimitives, boolean recordReferences,
                           boolean newHeapDump) {
        this.fullGc = fullGc;
        this.detailed = detailed;
        this.recordPrimitives = recordPrimitives;
        this.recordReferences = recordReferences;
        this.newHeapDump = newHeapDump;
    }

    public boolean isFullGc() {
        return fullGc;
    }

    public boolean isDetailed() {
        return detailed;
    }

    public boolean isRecordPrimitives() {
        return recordPrimitives;
    }

    public boolean isRecordReferences() {
        return recordReferences;
    }

    public boolean isNewHeapDump() {
        return newHeapDump;
    }

    /** The heap dump options dialog's name of the detailed analysis (retained sizes). */
    public HeapDumpRequest setSizeOption(boolean detailed) {
        this.detailed = detailed;
        return this;
    }

    /**
     * Each setter returns this so calls can be chained after the constructor.
     */
    public HeapDumpRequest setGcOption(boolean fullGc) {
        this.fullGc = fullGc;
        return this;
    }

    public HeapDumpRequest setPrimitiveOption(boolean recordPrimitives) {
        this.recordPrimitives = recordPrimitives;
        return this;
    }

    /**
     * The reference kinds kept by the full GC: {@link #SOFT_REFERENCES}, {@link #WEAK_REFERENCES},
     * {@link #PHANTOM_REFERENCES}, {@link #FINALIZER_REFERENCES} or'ed.
     */
    public HeapDumpRequest setReferenceOption(int referenceOption) {
        this.referenceOption = referenceOption;
        return this;
    }

    public int getReferenceOption() {
        return referenceOption;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // Five booleans then the int, in the order read takes them. recordReferences and
        // newHeapDump have no setter, so only the constructor or read sets them.
        output.writeBoolean(fullGc);
        output.writeBoolean(detailed);
        output.writeBoolean(recordPrimitives);
        output.writeBoolean(recordReferences);
        output.writeBoolean(newHeapDump);
        output.writeInt(referenceOption);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        fullGc = input.readBoolean();
        detailed = input.readBoolean();
        recordPrimitives = input.readBoolean();
        recordReferences = input.readBoolean();
        newHeapDump = input.readBoolean();
        referenceOption = input.readInt();
    }
}
