package com.zendeno.frontend.views.threads.columns;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.threads.ThreadMonitorView;

/**
 * The thread's name.
 */
public class NameColumn extends ThreadColumn {

    public NameColumn(ThreadMonitorView view) {
        super("Name", view);
    }

    @Override
    public Object getValue(ThreadInfo thread) {
        // Sorted with ColumnDefinition's default sort type.
        return thread.getThreadName();
    }
}
