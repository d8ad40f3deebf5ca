package com.zendeno.core.command.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An object that an expression reads, with the size of its record once it is known.
 */
public class ObjectSizeEntry {
    private final long id;
    /**
     * -1 marks a size not yet known. isResolved accepts zero and any larger value.
     */
    private long size = -1L;

    public ObjectSizeEntry(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public boolean isResolved() {
        return size >= 0L;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Sends the count, then the id and size of each entry. An unresolved size goes out as -1 and
     * reads back unresolved.
     */
    public static void write(AgentOutput output, List<ObjectSizeEntry> entries) throws IOException {
        output.writeInt(entries.size());
        for (ObjectSizeEntry entry : entries) {
            output.writeLong(entry.id);
            output.writeLong(entry.size);
        }
    }

    public static List<ObjectSizeEntry> read(AgentInput input) throws IOException {
        List<ObjectSizeEntry> entries = new ArrayList<ObjectSizeEntry>();
        // A count of zero or less gives an empty list.
        for (int i = input.readInt(); i > 0; i--) {
            ObjectSizeEntry entry = new ObjectSizeEntry(input.readLong());
            entry.size = input.readLong();
            entries.add(entry);
        }
        return entries;
    }
}
