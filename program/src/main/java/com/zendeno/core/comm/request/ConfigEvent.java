package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration that an agent runs with, as it reports it to a session that attaches: the id of
 * the session whose settings it took and the class paths of the configuration file it read them from
 * (none when it runs without one). The GUI compares these settings with the session's own.
 */
public class ConfigEvent extends ProfilingData {
    /**
     * Stays -1 until read() sets it, so a new event names no session.
     */
    private int sessionId = -1;
    private final List<String> classPaths = new ArrayList<String>();

    public ConfigEvent() {
    }

    public int getSessionId() {
        return sessionId;
    }

    public List<String> getClassPaths() {
        return classPaths;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        sessionId = input.readInt();
        // Cleared so a reused event holds only the paths from this read. A count of 0 or less
        // leaves the list empty.
        classPaths.clear();
        for (int i = input.readInt(); i > 0; i--) {
            classPaths.add(input.readUTF());
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeInt(sessionId);
        output.writeInt(classPaths.size());
        for (String classPath : classPaths) {
            output.writeUTF(classPath);
        }
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
