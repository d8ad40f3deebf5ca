package com.zendeno.core.session.data;

import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.model.ClassInfo;

import java.util.Set;

/**
 * The classes whose objects were allocated since the last message.
 */
public class LiveObjectsMessage extends ProfilingData {
    private final Set<ClassInfo> allocated;

    public LiveObjectsMessage(Set<ClassInfo> allocated) {
        // The set is kept as given, not copied.
        this.allocated = allocated;
    }

    public Set<ClassInfo> getAllocated() {
        return allocated;
    }

    @Override
    public boolean isTransient() {
        // Reports itself transient and not persistent, the same as ObjectSnapshot.
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
