package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the agent reports of the profiled JVM when the GUI connects: its Java version, the root
 * path of the profiled application and its class path. The connection reads it after the
 * response header (time stamp and event id), so {@link #read} and {@link #write} leave the header
 * out.
 */
public class LoadInfo extends ProfilingData {

    /**
     * Empty, not null, before a read; the root path may be null, which is why it goes through
     * SerializationUtil.
     */
    private String jvmVersion = "";
    private String rootPath;
    private final List<String> classPaths = new ArrayList<String>();

    /**
     * No super.read here, and no super.write below: the connection handles the header, and
     * handling it again would shift every field.
     */
    @Override
    public void read(AgentInput input, int version) throws IOException {
        jvmVersion = input.readUTF();
        rootPath = SerializationUtil.readString(input);
        // Cleared first, so a second read replaces the paths instead of adding to them.
        classPaths.clear();
        for (int i = input.readInt(); i > 0; i--) {
            classPaths.add(input.readUTF());
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeUTF(jvmVersion);
        SerializationUtil.writeString(output, rootPath);
        output.writeInt(classPaths.size());
        for (String classPath : classPaths) {
            output.writeUTF(classPath);
        }
    }

    public String getJvmVersion() {
        return jvmVersion;
    }

    public String getRootPath() {
        return rootPath;
    }

    public List<String> getClassPaths() {
        return classPaths;
    }

    public boolean hasClassPaths() {
        return !classPaths.isEmpty();
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
