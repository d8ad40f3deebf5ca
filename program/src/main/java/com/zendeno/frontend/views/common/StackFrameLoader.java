package com.zendeno.frontend.views.common;

import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.MethodFormat;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;

/**
 * Turns the frames of a stack into text: a frame is a method id (looked up in the methods the main
 * panel knows), a method, a stack trace element or any other object, written by its text.
 */
public final class StackFrameLoader {
    /**
     * The text for a method id the main panel does not know; formatFrames can skip frames with
     * this text.
     */
    private static final String UNKNOWN = "<unknown method>";

    private StackFrameLoader() {
    }

    /** The text of one frame. */
    public static String formatFrame(Object context, Object frame, ElementType kind) {
        MethodInfo method = null;
        if (frame instanceof MethodInfo) {
            method = (MethodInfo) frame;
        } else if (frame instanceof Long && context instanceof MainPanel) {
            Map<?, ?> methods = ((MainPanel) context).getMethodInfos();
            // A missing method map, or no MethodInfo for the id, gives the unknown text.
            Object info = methods == null ? null : methods.get(frame);
            if (info instanceof MethodInfo) {
                method = (MethodInfo) info;
            } else {
                return UNKNOWN;
            }
        } else if (frame instanceof StackTraceElement) {
            // Stack trace elements keep their own text.
            return frame.toString();
        }
        if (method == null) {
            // Any other frame is written by String.valueOf, so a null frame becomes "null".
            return String.valueOf(frame);
        }
        StringBuilder sb = new StringBuilder();
        // A null kind formats the frame as a method.
        MethodFormat.appendMethod(sb, method.getClassDescriptor(), method, -1, kind == null ? ElementType.METHOD : kind, true, true, context);
        return sb.toString();
    }

    /** Fills the list model with the frames of the method ids, the innermost first. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void fillModel(Object context, DefaultListModel model, long[] methodIds) {
        // The model is always cleared, so a null array leaves it empty.
        model.clear();
        if (methodIds != null) {
            for (long id : methodIds) {
                // Each id is boxed to a Long, so formatFrame looks it up as a method id.
                model.addElement(formatFrame(context, id, ElementType.METHOD));
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void fillModel(Object context, DefaultListModel model, List frames, ElementType kind) {
        model.clear();
        if (frames != null) {
            for (Object frame : frames) {
                model.addElement(formatFrame(context, frame, kind));
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public static void fillModel(Object context, DefaultListModel model, List frames) {
        fillModel(context, model, frames, ElementType.METHOD);
    }

    /** Fills the model with a stack given as a list, an array of ids or frames. */
    @SuppressWarnings("rawtypes")
    public static void load(Object context, DefaultListModel model, Object stack) {
        if (stack instanceof long[]) {
            fillModel(context, model, (long[]) stack);
        } else if (stack instanceof Object[]) {
            // The array is wrapped as a list, not copied.
            fillModel(context, model, Arrays.asList((Object[]) stack), ElementType.METHOD);
        } else if (stack instanceof List) {
            fillModel(context, model, (List) stack, ElementType.METHOD);
        } else {
            // Any other stack, null included, leaves the model empty.
            model.clear();
        }
    }

    /** The frames joined by the separator; with html the texts are escaped. */
    @SuppressWarnings("rawtypes")
    public static String formatFrames(Object context, List frames, String separator, boolean html) {
        // Skips no frames and sets no limit.
        return formatFrames(context, frames, separator, html, false, Integer.MAX_VALUE);
    }

    /** At most max frames, then "..." for the rest. */
    @SuppressWarnings("rawtypes")
    public static String formatFrames(Object context, List frames, String separator, boolean html, boolean skipUnknown, int max) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // frames must not be null here, unlike in fillModel.
        for (Object frame : frames) {
            String text = formatFrame(context, frame, ElementType.METHOD);
            // Skipped frames do not count toward max.
            if (skipUnknown && UNKNOWN.equals(text)) {
                continue;
            }
            // Checked before a frame is added, so at most max frames are written and "..." stands
            // for the rest. With max 2 and frames a, b, c joined by ", " the result is "a, b,
            // ..."; with exactly two frames no "..." is added, and with max 0 it is ", ...".
            if (count == max) {
                sb.append(separator).append("...");
                break;
            }
            if (count++ > 0) {
                sb.append(separator);
            }
            // Ampersands are escaped first, so the entities made for < and > are not escaped
            // again.
            sb.append(html ? text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") : text);
        }
        return sb.toString();
    }

    @SuppressWarnings("rawtypes")
    public static String formatStack(Object context, List frames, String separator, boolean html, boolean skipUnknown) {
        return formatFrames(context, frames, separator, html, skipUnknown, Integer.MAX_VALUE);
    }
}
