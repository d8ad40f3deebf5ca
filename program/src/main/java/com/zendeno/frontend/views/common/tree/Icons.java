package com.zendeno.frontend.views.common.tree;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.protocol.snapshot.SnapshotContext;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.common.ElementIcons;

import javax.swing.Icon;

/**
 * The icon of a node of a call tree from what the node stands for: an exceptional method run by
 * its kind, which the line number gives (-4 the current run, -5 the merged runs, -6 to -505 the
 * separately recorded runs), otherwise the icon of the aggregation level (the plain method icon
 * for methods). Subclasses refine it by the node's data.
 *
 * @param <T> the type of the nodes' data
 */
public class Icons<T> {
    public static final Icon PLAIN_ICON = FrontendUi.loadImage("method_16.png");
    public static final Icon PROPERTIES_ICON = FrontendUi.loadImage("method_properties_16.png");

    /**
     * @param exceptionalRun whether the node is an exceptional method run
     * @param lineNumber the node's line number, the kind of an exceptional run
     */
    public Icon getIcon(ClassDescriptor classDescriptor, MethodInfo methodInfo, ElementType elementType,
                        boolean exceptionalRun, short lineNumber, T data, SnapshotContext context) {
        // The line number is checked before the element type; the element type is ignored for an
        // exceptional run.
        if (exceptionalRun) {
            if (lineNumber == -4) {
                return com.zendeno.frontend.ui.detail.legend.Icons.CURRENT_EXCEPTIONAL;
            } else if (lineNumber == -5) {
                return com.zendeno.frontend.ui.detail.legend.Icons.MERGED;
            }
            // Every other line number of an exceptional run, the separately recorded runs
            // included, gets the separate icon.
            return com.zendeno.frontend.ui.detail.legend.Icons.SEPARATE_EXCEPTIONAL;
        }
        // A missing element type is treated as a method.
        if (elementType == null || elementType == ElementType.METHOD) {
            return PLAIN_ICON;
        }
        return ElementIcons.iconFor(elementType);
    }

    /** The icon (the renderers' name for {@link #getIcon}). */
    public final Icon createIcon(ClassDescriptor classDescriptor, MethodInfo methodInfo, ElementType elementType,
                                 boolean exceptionalRun, short lineNumber, T data, SnapshotContext context) {
        // Both aliases are final and delegate to getIcon, so a subclass that overrides getIcon
        // changes all three.
        return getIcon(classDescriptor, methodInfo, elementType, exceptionalRun, lineNumber, data, context);
    }

    /** The icon (the call tree nodes' name for {@link #getIcon}). */
    public final Icon iconFor(ClassDescriptor classDescriptor, MethodInfo methodInfo, ElementType elementType,
                              boolean exceptionalRun, short lineNumber, T data, SnapshotContext context) {
        return getIcon(classDescriptor, methodInfo, elementType, exceptionalRun, lineNumber, data, context);
    }
}
