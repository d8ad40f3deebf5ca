package com.zendeno.frontend.views;

import com.zendeno.frontend.detail.FilterSection;

/**
 * The content of a frame that shows one view outside the main window.
 */
public interface BrowserPanel {
    /**
     * The view this frame shows, whatever its window type.
     */
    FilterSection<?> getSection();
}
