package com.zendeno.core.model;

import com.zendeno.core.session.JvmtiVersion;

/**
 * The versions that the agent answered the handshake with: its protocol version and its JVMTI
 * level.
 */
public class VersionInfo {
    private final int protocolVersion;
    private final JvmtiVersion interfaceVersion;

    /**
     * Immutable. equals is not overridden, so compare the two versions, not VersionInfo objects.
     */
    public VersionInfo(int protocolVersion, JvmtiVersion interfaceVersion) {
        this.protocolVersion = protocolVersion;
        this.interfaceVersion = interfaceVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public JvmtiVersion getInterfaceVersion() {
        return interfaceVersion;
    }
}
