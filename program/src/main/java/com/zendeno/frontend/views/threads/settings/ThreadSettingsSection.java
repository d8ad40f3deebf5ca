package com.zendeno.frontend.views.threads.settings;

import com.welneria.framework.gui.toolbar.ToolBarSection;

/**
 * The section of thread display options that the two views of the "Threads" group (thread history
 * and thread monitor) share: each adds it to its tool bar and to its settings page, so that the
 * options stand under one title in both. The group makes it once ({@code ActivitySection}).
 */
public class ThreadSettingsSection extends ToolBarSection {
    public ThreadSettingsSection() {
        // Both thread views show the options under this one title and description.
        super("Thread Display");
        setDescription("How the threads of the session are shown");
    }
}
