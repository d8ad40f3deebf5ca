package com.zendeno.frontend.views.cpu.calltracer.rows;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.calltracer.CallTracerView;
import com.zendeno.frontend.views.cpu.calltracer.filter.HiddenFilter;

/**
 * The top-level row of the call tracer: one consecutive run of traces of one thread, keyed by the
 * thread id. Its children are the package rows.
 */
public class MethodRow extends FilterRow<Long> {
    private final CallTracerView view;

    public MethodRow(Long threadId, long time, CallTracerView view) {
        super(threadId, time);
        this.view = view;
    }

    /**
     * Narrows the children of a thread row to package rows.
     */
    public void addChild(NameRow row) {
        super.addChild(row);
    }

    public String getThreadName() {
        // The thread is looked up by its id; an unknown id gives a placeholder name.
        ThreadInfo threadInfo = view.getFrontendWindow().getMainPanel().getMethodStats().get(getKey());
        return threadInfo == null ? "<unknown thread>" : threadInfo.getThreadName();
    }

    @Override
    public HiddenFilter getFilter() {
        // The filter's label is the thread's current name, and the placeholder if the thread is
        // unknown.
        return HiddenFilter.forThread(getKey().longValue(), getThreadName());
    }

    @Override
    public String toString() {
        return getThreadName();
    }
}
