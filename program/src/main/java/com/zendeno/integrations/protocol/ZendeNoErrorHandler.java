package com.zendeno.integrations.protocol;

/**
 * Reports the connector's errors to the user of the IDE.
 */
public interface ZendeNoErrorHandler {

    /**
     * @param aCause the cause, or null when the message says all
     */
    void showError(String aMessage, Exception aCause);
}
