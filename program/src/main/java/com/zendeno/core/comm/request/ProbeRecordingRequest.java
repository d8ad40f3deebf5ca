package com.zendeno.core.comm.request;

import com.zendeno.agent.protocol.CommandArguments;

/**
 * The arguments of {@code SET_RECORD_PROBE_DATA}, which switches the recording of probe data. No
 * one builds one yet: SessionController only hands it on to the session with the command, so it
 * has no members of its own.
 */
public interface ProbeRecordingRequest extends CommandArguments {
}
