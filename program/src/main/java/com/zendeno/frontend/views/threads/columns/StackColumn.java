package com.zendeno.frontend.views.threads.columns;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.threads.ThreadMonitorView;
import com.zendeno.frontend.views.common.StackFrameLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stack on which the thread was created, in one line: its first frames, the innermost first;
 * the view lists the whole stack below the table for the selected thread.
 */
public class StackColumn extends ThreadColumn {
    /**
     * At most this many frames appear in the cell.
     */
    private static final int SHOWN_FRAMES = 3;

    public StackColumn(ThreadMonitorView view) {
        super("Creation Stack", view);
    }

    @Override
    public Object getValue(ThreadInfo thread) {
        List<?> frames = toFrames(thread.getStackTrace());
        // An unknown or null stack gives an empty cell.
        if (frames.isEmpty()) {
            return "";
        }
        // The view's frontend must be a FrontendWindow, or this cast throws ClassCastException.
        Object context = ((FrontendWindow) getView().getFrontend()).getMainPanel();
        return StackFrameLoader.formatFrames(context, frames, " \u2190 ", false, true, SHOWN_FRAMES);
    }

    /** The frames of a stack given as method ids, an array of frames or a list (StackFrameLoader.load). */
    private static List<?> toFrames(Object stack) {
        // Primitive method ids are boxed into a new list.
        if (stack instanceof long[]) {
            List<Long> ids = new ArrayList<Long>();
            for (long id : (long[]) stack) {
                ids.add(id);
            }
            return ids;
        } else if (stack instanceof Object[]) {
            // A fixed-size view backed by the array, not a copy.
            return Arrays.asList((Object[]) stack);
        } else if (stack instanceof List) {
            return (List<?>) stack;
        }
        return new ArrayList<Object>();
    }
}
