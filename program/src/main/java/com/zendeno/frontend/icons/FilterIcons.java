package com.zendeno.frontend.icons;

import com.zendeno.core.model.FilterAction;
import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * The icons of the filter kinds: profiled (included) classes, compacted classes and ignored
 * classes, as the filter actions of a call tree's context menu show them.
 */
public final class FilterIcons {
    private static final Icon PROFILED = FrontendUi.loadImage("filter_profiled_16.png");
    private static final Icon COMPACT = FrontendUi.loadImage("filter_compact_16.png");
    private static final Icon IGNORED = FrontendUi.loadImage("filter_ignored_16.png");

    private FilterIcons() {
    }

    /**
     * The icon of a filter that does this with the classes it matches; an explicit view filter
     * shows its classes, as a profiled filter does.
     */
    public static Icon getIcon(FilterAction action) {
        // A null action gives no icon rather than a NullPointerException from the switch.
        if (action == null) {
            return null;
        }
        switch (action) {
            case COMPACT:
                return COMPACT;
            case IGNORED:
                return IGNORED;
            // Any other action falls here, so a new FilterAction constant also gets the profiled
            // icon unless it gets a case of its own.
            default:
                return PROFILED;
        }
    }
}
