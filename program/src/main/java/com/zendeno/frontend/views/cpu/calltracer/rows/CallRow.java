package com.zendeno.frontend.views.cpu.calltracer.rows;

import com.zendeno.core.model.CallTrace;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.frontend.views.cpu.calltracer.filter.HiddenFilter;

/**
 * A class row of the call tracer: consecutive entries and exits of methods of one class. It starts
 * with the trace at the given index of the trace array; the following traces of the class are
 * added with {@link #addTrace}.
 */
public class CallRow extends FilterRow<ClassDescriptor> {
    private final int startIndex;

    public CallRow(ClassDescriptor classDesc, CallTrace[] traces, int index, long time) {
        super(classDesc, time);
        // Kept so the row's first trace can be found again in the trace array.
        this.startIndex = index;
        // The first trace is added here, so a row never starts empty; index must be within traces.
        addTrace(traces[index]);
    }

    /** The index of the row's first trace in the trace array. */
    public int getStartIndex() {
        return startIndex;
    }

    public void addTrace(CallTrace trace) {
        addChild(trace);
    }

    @Override
    public HiddenFilter getFilter() {
        // A new filter on each call; filters for the same class compare equal, so the class is
        // hidden once.
        return HiddenFilter.forClass(getKey());
    }

    @Override
    public String toString() {
        return getKey().getClassName();
    }
}
