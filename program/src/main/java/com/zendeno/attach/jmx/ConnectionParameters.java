package com.zendeno.attach.jmx;

/**
 * What a JMX connection asks of the tool that opens it.
 */
public interface ConnectionParameters {
    /**
     * Called when the MBean server requires authorization, again after each refusal.
     *
     * @return the credentials to send, or null if the user canceled
     */
    Credentials getCredentials();
}
