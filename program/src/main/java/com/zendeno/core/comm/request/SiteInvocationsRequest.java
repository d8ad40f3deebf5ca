package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.model.ExecutionSite;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.core.settings.profiling.ElementType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the recorded invocations of an execution site, so that the call tree can jump to them:
 * the aggregation level, the site's hand-over type and its path (the first child of each node from
 * the root's, as node keys), the time up to which invocations count, and the id of the profiling
 * settings that the view's data were recorded with. The answer (an {@code ExecutionSitesData})
 * holds the invocations.
 */
public class SiteInvocationsRequest implements ExecutionSitesRequest {
    private ElementType elementType;
    private int siteType;
    private List<InvocationNode> sitePath = new ArrayList<InvocationNode>();
    private long uptime;
    private int configId;

    public SiteInvocationsRequest(ElementType elementType, ExecutionSite site, long uptime, int configId) {
        this.elementType = elementType;
        this.siteType = site.getType();
        InvocationFilter node = site.getRoot();
        // Follows the first child of each node down from the root; the root itself is not added.
        // For example, root → A → B gives the path [A, B], and a root with no children gives an
        // empty path.
        while (node.getChildCount() > 0) {
            node = node.getChildAt(0);
            sitePath.add(new InvocationNode(node.getData()));
        }
        this.uptime = uptime;
        this.configId = configId;
    }

    /**
     * Used for reading.
     */
    public SiteInvocationsRequest() {
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The element type goes as its ordinal in one byte and is read back through values(). The
        // fields must stay in this order in both write and read.
        output.writeByte(elementType.ordinal());
        output.writeInt(siteType);
        FramePath.writeFrames(output, sitePath);
        output.writeLong(uptime);
        output.writeInt(configId);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        elementType = ElementType.values()[input.readByte()];
        siteType = input.readInt();
        sitePath = FramePath.readFrames(input);
        uptime = input.readLong();
        configId = input.readInt();
    }
}
