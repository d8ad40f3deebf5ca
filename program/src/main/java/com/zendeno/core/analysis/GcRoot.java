package com.zendeno.core.analysis;

import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.model.RootType;

import java.io.IOException;

/**
 * A GC root of a heap dump: the kind of root, the object and, for roots on a thread's stack, the
 * thread's serial number and the frame.
 */
public class GcRoot extends ExtraReference {
    protected RootType type = RootType.UNKNOWN;
    protected long objectId;
    protected int threadSerial;
    protected int frameNumber;

    /**
     * Reads the root record at the dump input; this form knows only the object.
     */
    public void read(AbstractHeapAnalyzer analyzer) throws IOException {
        // Only the object id is read here; the type, thread and frame keep their defaults of
        // UNKNOWN, 0 and 0.
        objectId = analyzer.getObjectIndex().readId();
    }

    public RootType getType() {
        return type;
    }

    @Override
    public long getTargetId() {
        return objectId;
    }

    @Override
    public void setTargetId(int id) {
        objectId = id;
    }

    @Override
    public long getSourceId() {
        return threadSerial;
    }

    @Override
    public long getSize() {
        return frameNumber;
    }

    @Override
    public ReferenceKind getReferenceKind() {
        // JNI locals count as Java frame references, because both are held on a thread's stack.
        return type == RootType.JAVA_FRAME || type == RootType.JNI_LOCAL ? ReferenceKind.JAVA_FRAME : ReferenceKind.UNKNOWN;
    }

    @Override
    public ExtraReference read(ProtocolInputStream in, AbstractHeapAnalyzer analyzer) throws IOException {
        // Returns a new root and leaves this one unchanged, so any instance can serve as the
        // reader.
        GcRoot root = new GcRoot();
        // The type is stored by ordinal, so reordering RootType changes what stored analyses read
        // back.
        root.type = RootType.values()[in.readUnsignedByte()];
        root.objectId = in.readInt();
        root.threadSerial = in.readInt();
        root.frameNumber = in.readInt();
        return root;
    }

    @Override
    public void write(ProtocolOutputStream out, AbstractHeapAnalyzer analyzer) throws IOException {
        out.writeByte(type.ordinal());
        // Stored as an int, so objectId is expected to be the analysis id set by setTargetId.
        out.writeInt((int) objectId);
        out.writeInt(threadSerial);
        out.writeInt(frameNumber);
    }
}
