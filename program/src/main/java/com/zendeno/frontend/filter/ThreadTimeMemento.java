/*
 * Extends the tree memento with the thread status the view showed. setThreadStatus stores the
 * value through applyChange with the old and new values, while restoreThreadStatus sets the field
 * directly. describe and toString include the status.
 */
package com.zendeno.frontend.filter;

import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.calltree2.TreeListener;

public class ThreadTimeMemento extends TreeListener {
    private ThreadStatus threadStatus;

    public ThreadTimeMemento(ThreadTreePanel panel) {
        super(panel);
    }

    public ThreadStatus getThreadStatus() {
        return threadStatus;
    }

    public void setThreadStatus(final ThreadStatus threadStatus) {
        // The new value is stored only inside the runnable handed to applyChange, so whether and
        // when the field changes is up to applyChange.
        applyChange(this.threadStatus, threadStatus, new Runnable() {
            @Override
            public void run() {
                ThreadTimeMemento.this.threadStatus = threadStatus;
            }
        });
    }

    public void restoreThreadStatus(ThreadStatus threadStatus) {
        this.threadStatus = threadStatus;
    }

    @Override
    public String toString() {
        return "ThreadTreeTimeMemento{" + describe() + '}';
    }

    @Override
    protected String describe() {
        return super.describe() + ", threadStatusSelection=" + threadStatus;
    }
}
