package com.zendeno.frontend.views.probe;

import com.zendeno.session.ProbeData;

import javax.swing.Icon;

/**
 * The icons of the persistence probe's events, by the index of the event's type in the probe's
 * event types: an event of a known type shows the probe's own icon, others none.
 */
public final class PersistenceIcons {

    private PersistenceIcons() {
    }

    /**
     * Every non-negative index gives the same persistence probe icon; a negative one gives null.
     */
    public static Icon iconFor(int fieldIndex) {
        return fieldIndex < 0 ? null : ProbeIcons.getIcon(ProbeData.PERSISTENCE);
    }
}
