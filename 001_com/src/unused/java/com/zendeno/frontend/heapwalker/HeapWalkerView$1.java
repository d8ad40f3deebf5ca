/*
 * Applies one piece of profiling data to the heap walker view, holding the view's lock the whole
 * time. The walker panel is reset first, and the data is then handled according to its runtime
 * type. Only the last branch may queue the next pending selection.
 */
package com.zendeno.frontend.heapwalker;

import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.snapshot.ProfilingData;

import javax.swing.SwingUtilities;

class HeapWalkerView$1
    implements Runnable
{
    final ProfilingData data;
    final HeapWalkerView view;

    HeapWalkerView$1(HeapWalkerView view, ProfilingData data)
    {
        this.view = view;
        this.data = data;
    }

    public void run()
    {
        synchronized (view.getLock()) {
            view.walkerPanel.reset();
            if ((data instanceof ObjectStats)) {
                view.showStats((ObjectStats)data);
                // The flag set here is what lets the last branch go on with pending selections.
                view.selectionFlag = true;
            }
            else if ((data instanceof ClassEvent)) {
                view.processEvent((ClassEvent)data);
                view.selectionFlag = true;
            }
            else
            {
                view.processData(data);
                if ((view.pendingSelections != null) && (view.selectionFlag)) {
                    // Queued with invokeLater, so processNextSelection runs later as its own event
                    // on the event dispatch thread rather than inside this locked block.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            view.processNextSelection();
                        }
                    });
                }
            }
        }
    }
}
