package com.zendeno.core.comm.request;

import com.zendeno.agent.protocol.CommandArguments;

/**
 * The arguments of {@code HEAP_DUMP_DATA_EXPAND_ALLOCATION_HOTSPOT}, which expands an
 * allocation hot spot of a heap dump's data set. No one builds one yet: SessionController only
 * hands it on to the session with the command, so it has no members of its own.
 */
public interface ExpandAllocationHotspotRequest extends CommandArguments {
}
