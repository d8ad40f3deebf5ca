package com.zendeno.integrations.protocol;

/**
 * Sent both ways: the IDE checks the connection with it, ZendeNo reports with it that a session has started.
 */
public class PingRequest extends AbstractRequest {
}
