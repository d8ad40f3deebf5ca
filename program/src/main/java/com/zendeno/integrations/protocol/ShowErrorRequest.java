package com.zendeno.integrations.protocol;

/**
 * Sent by the IDE: ZendeNo shows the message, for example when a navigation target was not found.
 */
public class ShowErrorRequest extends AbstractRequest {

    private final String message;

    public ShowErrorRequest(String aMessage) {
        // Stored as given, with no check for null or empty text.
        message = aMessage;
    }

    public String getMessage() {
        return message;
    }
}
