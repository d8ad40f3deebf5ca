package com.zendeno.core.session.data;

import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.model.ClassInfo;

import java.util.Set;

/**
 * The classes with live objects and those whose objects were released, as of one snapshot.
 */
public class ObjectSnapshot extends ProfilingData {
    private final Set<ClassInfo> live;
    private final Set<ClassInfo> released;

    public ObjectSnapshot(Set<ClassInfo> live, Set<ClassInfo> released) {
        // Both sets are kept as given, not copied; changes the caller makes to them show through
        // the getters.
        this.live = live;
        this.released = released;
    }

    public Set<ClassInfo> getLive() {
        return live;
    }

    public Set<ClassInfo> getReleased() {
        return released;
    }

    @Override
    public boolean isTransient() {
        // Reports itself transient and not persistent, the same as LiveObjectsMessage.
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
