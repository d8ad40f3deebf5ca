package com.zendeno.core.command.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.core.command.request.ObjectSizeEntry;

import java.io.IOException;
import java.util.List;

/**
 * A script to run on objects of the heap dump, with the objects it reads and the sizes of their
 * records.
 */
public class ScriptRequest implements CommandArguments {
    private String script;
    private List<ObjectSizeEntry> sizeEntries;

    /**
     * The list is kept as given, not copied, so changes the caller makes show in what is written.
     */
    public ScriptRequest(String script, List<ObjectSizeEntry> sizeEntries) {
        this.script = script;
        this.sizeEntries = sizeEntries;
    }

    public String getScript() {
        return script;
    }

    public List<ObjectSizeEntry> getSizeEntries() {
        return sizeEntries;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        // The fields are read in the order write sends them: the script, then the size entries.
        script = input.readUTF();
        sizeEntries = ObjectSizeEntry.read(input);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeUTF(script);
        ObjectSizeEntry.write(output, sizeEntries);
    }
}
