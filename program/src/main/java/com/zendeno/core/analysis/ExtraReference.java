package com.zendeno.core.analysis;

import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.model.ReferenceKind;

import java.io.IOException;

/**
 * A reference to an object from outside the heap, such as a GC root. The target is the dump's id
 * of the object until the analysis sets the object's own id.
 */
public abstract class ExtraReference {
    /**
     * Before setTargetId this is the dump's id, which is a long. After it, this is the analysis
     * id.
     */
    public abstract long getTargetId();

    public abstract void setTargetId(int id);

    /**
     * What holds the reference, such as the serial number of a thread.
     */
    public abstract long getSourceId();

    /**
     * A number that the reference carries beside its source, such as the frame of a stack.
     */
    public abstract long getSize();

    public abstract ReferenceKind getReferenceKind();

    /**
     * Reads a reference of this kind as {@link #write} stored it.
     */
    public abstract ExtraReference read(ProtocolInputStream in, AbstractHeapAnalyzer analyzer) throws IOException;

    public abstract void write(ProtocolOutputStream out, AbstractHeapAnalyzer analyzer) throws IOException;
}
