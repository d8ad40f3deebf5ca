package com.zendeno.core.comm.request;

import com.zendeno.agent.protocol.CommandArguments;

/**
 * The arguments of {@code ALLOCATION_HOTSPOT_UPDATE}, which asks for the allocation hot spots. No
 * one builds one yet: SessionController only hands it on to the session with the command, so it
 * has no members of its own.
 */
public interface AllocationHotspotUpdateRequest extends CommandArguments {
}
