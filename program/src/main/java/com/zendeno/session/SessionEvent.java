/*
 * Event carrying a name alongside the object it was fired from.
 */
package com.zendeno.session;

import java.util.EventObject;

public class SessionEvent extends EventObject {
    private String name;

    public SessionEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
