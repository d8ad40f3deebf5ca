package com.zendeno.frontend.common.detail;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.common.FilterSearchList;

/**
 * The view filter of an analysis of a call tree, where the analysis has no filter of its own (a
 * probe analysis has one, see {@code ProbeCallTreeNode.createDetail}): a {@link FilterSearchList}
 * of the window whose filter is temporary, as for the probe analyses, and editable.
 */
@SuppressWarnings("serial")
public class DefaultViewFilterPanel extends FilterSearchList {

    public DefaultViewFilterPanel(FrontendWindow window) {
        // The flags are fixed, so every instance of this panel is set up alike for its window.
        super(window, true, false);
    }
}
