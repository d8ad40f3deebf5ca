package com.zendeno.session.config;

import com.zendeno.session.messages.MessageId;

/**
 * Whether a message is still shown or the user chose "Don't show again".
 */
public class HiddenMessage {
    private final MessageId id;
    private boolean shown = true;

    public HiddenMessage(MessageId id) {
        this.id = id;
    }

    public MessageId getId() {
        return id;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @Override
    public String toString() {
        // This gives the message's description, not its stored key, because MessageId.toString
        // returns the description.
        return id.toString();
    }
}
