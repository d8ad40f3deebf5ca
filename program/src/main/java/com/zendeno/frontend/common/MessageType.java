package com.zendeno.frontend.common;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The kinds of messages a view shows in place of its content, as the icons shown with them.
 */
public final class MessageType {
    /** Something keeps the view from showing its data, e.g. its recording is switched off. */
    public static final Icon ERROR = UIManager.getIcon("OptionPane.errorIcon");

    /**
     * The class holds constants only and is never instantiated.
     */
    private MessageType() {
    }
}
