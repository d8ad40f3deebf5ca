package com.zendeno.core.comm.request;

import com.zendeno.agent.protocol.CommandArguments;

/**
 * The arguments of {@code GET_EXECUTION_SITES}, whose answer is an {@code ExecutionSitesData}: a
 * {@code SiteInvocationsRequest}. SessionController only hands it on to the session with the
 * command, so it has no members of its own.
 */
public interface ExecutionSitesRequest extends CommandArguments {
}
