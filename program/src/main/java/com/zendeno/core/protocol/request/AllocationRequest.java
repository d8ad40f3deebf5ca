package com.zendeno.core.protocol.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.core.session.parameters.Liveness;
import com.zendeno.core.settings.profiling.ElementType;

import java.io.IOException;
import java.util.List;

/**
 * Asks for the allocation call tree ({@code ALLOCATION_UPDATE}, answered by an
 * {@code AllocationResponse}), as the allocation views and the cumulated analyses ask for it. After
 * the removed nodes of {@link ProfileRequest}: whether the view moves to the new tree, the
 * aggregation level, which objects (live, garbage collected, all), the method filter tree
 * ({@link ProfileRequest#writeFilter}, none for null) and the keys of the expanded nodes, whether the
 * old tree is cleared, the class whose allocations are shown (its name, empty for all classes),
 * whether the calls of the base nodes are cumulated, and the base nodes.
 */
public class AllocationRequest extends ProfileRequest {
    private boolean navigateAfter;
    private ElementType aggregation;
    private Liveness liveness;
    private InvocationFilter filter;
    private List<InvocationNode> expanded;
    private boolean clear;
    private ClassFilter classFilter;
    private int value;
    private boolean cumulated;
    private List<InvocationNode> baseNodes;

    public AllocationRequest(boolean navigateAfter, ElementType aggregation, Liveness liveness, InvocationFilter filter,
            List<InvocationFilter.ProfileTreeData> expanded, boolean clear, ClassFilter classFilter, boolean cumulated,
            List<InvocationNode> baseNodes) {
        // Without a number, 0 is sent after the class.
        this(navigateAfter, aggregation, liveness, filter, expanded, clear, classFilter, 0, cumulated, baseNodes);
    }

    /**
     * As the live allocation view asks, with the number it passes after the class.
     */
    public AllocationRequest(boolean navigateAfter, ElementType aggregation, Liveness liveness, InvocationFilter filter,
            List<InvocationFilter.ProfileTreeData> expanded, boolean clear, ClassFilter classFilter, int value,
            boolean cumulated, List<InvocationNode> baseNodes) {
        this.navigateAfter = navigateAfter;
        this.aggregation = aggregation;
        this.liveness = liveness;
        this.filter = filter;
        // Only the keys of the expanded nodes are kept and written; null gives an empty list.
        this.expanded = keys(expanded);
        this.clear = clear;
        this.classFilter = classFilter;
        this.value = value;
        this.cumulated = cumulated;
        // Base nodes are kept as given, unlike the expanded nodes, which are turned into keys.
        this.baseNodes = baseNodes;
    }

    /**
     * Used for reading.
     */
    public AllocationRequest() {
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The removed nodes go first, then the fields in exactly the order read() takes them back;
        // change both together.
        super.write(output, version);
        output.writeBoolean(navigateAfter);
        // Enums travel as their ordinal byte, so reordering ElementType or Liveness changes what
        // the other side reads.
        output.writeByte(aggregation.ordinal());
        output.writeByte(liveness.ordinal());
        writeFilter(output, filter);
        FramePath.writeFrames(output, expanded);
        output.writeBoolean(clear);
        // Null becomes the empty name, which read() turns back into null, meaning all classes.
        output.writeUTF(classFilter == null ? "" : classFilter.toString());
        output.writeInt(value);
        output.writeBoolean(cumulated);
        FramePath.writeFrames(output, baseNodes);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        navigateAfter = input.readBoolean();
        // values()[byte] throws for an ordinal that the local enum doesn't have.
        aggregation = ElementType.values()[input.readByte()];
        liveness = Liveness.values()[input.readByte()];
        filter = readFilter(input);
        expanded = FramePath.readFrames(input);
        clear = input.readBoolean();
        String className = input.readUTF();
        classFilter = className.isEmpty() ? null : new ClassFilter(className);
        value = input.readInt();
        cumulated = input.readBoolean();
        baseNodes = FramePath.readFrames(input);
    }
}
