package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Enables or disables the triggers of the named groups.
 */
public class TriggerGroupsRequest implements CommandArguments {
    private boolean enable;
    private List<String> groupNames = new ArrayList<String>();

    public TriggerGroupsRequest() {
    }

    public TriggerGroupsRequest(boolean enable, List<String> groupNames) {
        this.enable = enable;
        // The list is stored as given, not copied: the caller's later changes show up in what is
        // written, and a null list makes write throw.
        this.groupNames = groupNames;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeBoolean(enable);
        output.writeInt(groupNames.size());
        for (String groupName : groupNames) {
            output.writeUTF(groupName);
        }
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        enable = input.readBoolean();
        int count = input.readInt();
        // Read replaces the list rather than adding to it, so a reused request holds only the
        // names just read.
        groupNames = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            groupNames.add(input.readUTF());
        }
    }
}
